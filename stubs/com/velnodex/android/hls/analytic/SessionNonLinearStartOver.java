// Stand-in for the ad-insertion SDK's start-over session (com.velnodex.android.hls.analytic, not
// served by any registry): a SessionNonLinear over a live programme played from its start, made on
// the sessions' executor like SessionNonLinear.create.
package com.velnodex.android.hls.analytic;

import com.velnodex.util.event.Event;
import com.velnodex.util.event.EventListener;

public class SessionNonLinearStartOver extends SessionNonLinear {

    public SessionNonLinearStartOver(SessionNonLinearProperties properties) {
        super(properties);
    }

    public static void create(final EventListener<Session> callback, final SessionNonLinearProperties properties) {
        EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                callback.handle(new Event<Session>(new SessionNonLinearStartOver(properties)));
            }
        });
    }
}
