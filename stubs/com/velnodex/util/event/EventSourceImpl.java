// Stand-in for the ad-insertion SDK's event source (com.velnodex.util.event, not served by any
// registry): hands each payload to the registered listeners, in order, on the caller's thread.
package com.velnodex.util.event;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventSourceImpl<T> implements EventSource<T> {
    private final List<EventListener<T>> mListeners = new CopyOnWriteArrayList<EventListener<T>>();

    @Override
    public void addListener(EventListener<T> listener) {
        mListeners.add(listener);
    }

    @Override
    public void addAllListeners(Collection<EventListener<T>> listeners) {
        mListeners.addAll(listeners);
    }

    @Override
    public void removeListener(EventListener<T> listener) {
        mListeners.remove(listener);
    }

    @Override
    public void removeAllListeners() {
        mListeners.clear();
    }

    public void notify(T payload) {
        Event<T> event = new Event<T>(payload);
        for (EventListener<T> listener : mListeners) {
            listener.handle(event);
        }
    }
}
