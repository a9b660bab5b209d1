// Stand-in for com.branovex.analytics.AnalyticsSessionProxy (the player SDK's analytics session fan-out): only the members that the first-commit files call.
package com.branovex.analytics;

import com.branovex.android.player.PlayerController;

import java.util.ArrayList;
import java.util.List;

/** Hands each call to every session it was given. */
public final class AnalyticsSessionProxy implements AnalyticsSession {
    private final List<AnalyticsSession> sessions;

    public AnalyticsSessionProxy(List<AnalyticsSession> sessions) {
        this.sessions = new ArrayList<>(sessions);
    }

    @Override
    public void start(PlayerController controller, AnalyticsMetaData metaData) {
        for (AnalyticsSession s : sessions) {
            s.start(controller, metaData);
        }
    }

    @Override
    public void stop() {
        for (AnalyticsSession s : sessions) {
            s.stop();
        }
    }

    @Override
    public void seekStart(long position) {
        for (AnalyticsSession s : sessions) {
            s.seekStart(position);
        }
    }

    @Override
    public void seekEnd() {
        for (AnalyticsSession s : sessions) {
            s.seekEnd();
        }
    }

    @Override
    public void seekProcessed() {
        for (AnalyticsSession s : sessions) {
            s.seekProcessed();
        }
    }

    @Override
    public void adStart(String streamType, String playerType, String position) {
        for (AnalyticsSession s : sessions) {
            s.adStart(streamType, playerType, position);
        }
    }

    @Override
    public void adStop() {
        for (AnalyticsSession s : sessions) {
            s.adStop();
        }
    }
}
