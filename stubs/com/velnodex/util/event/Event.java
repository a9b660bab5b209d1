// Stand-in for the ad-insertion SDK's event type (com.velnodex.util.event, not served by any
// registry): carries one payload.
package com.velnodex.util.event;

public class Event<T> {
    private final T mPayload;

    public Event(T payload) {
        mPayload = payload;
    }

    public T getPayload() {
        return mPayload;
    }
}
