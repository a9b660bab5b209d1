// Stand-in for com.google.android.exoplayer2.util.EventDispatcher (ExoPlayer 2 event dispatcher): only the members that the first-commit files call.
package com.google.android.exoplayer2.util;

import android.os.Handler;

import java.util.concurrent.CopyOnWriteArrayList;

public final class EventDispatcher<T> {

    public interface Event<T> {
        void sendTo(T listener);
    }

    private static final class HandlerAndListener<T> {
        final Handler handler;
        final T listener;

        HandlerAndListener(Handler handler, T listener) {
            this.handler = handler;
            this.listener = listener;
        }
    }

    private final CopyOnWriteArrayList<HandlerAndListener<T>> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Handler handler, T listener) {
        removeListener(listener);
        listeners.add(new HandlerAndListener<>(handler, listener));
    }

    public void removeListener(T listener) {
        for (HandlerAndListener<T> entry : listeners) {
            if (entry.listener == listener) {
                listeners.remove(entry);
            }
        }
    }

    public void dispatch(final Event<T> event) {
        for (final HandlerAndListener<T> entry : listeners) {
            // An event posted here still reaches a listener removed before it runs; the library
            // marks removed entries released and drops such events.
            entry.handler.post(new Runnable() {
                @Override
                public void run() {
                    event.sendTo(entry.listener);
                }
            });
        }
    }
}
