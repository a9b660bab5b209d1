// Stand-in for com.branovex.analytics.AnalyticsSession (the player SDK's analytics session): only the members that the first-commit files call.
package com.branovex.analytics;

import com.branovex.android.player.PlayerController;

public interface AnalyticsSession {
    void start(PlayerController controller, AnalyticsMetaData metaData);

    void stop();

    void seekStart(long position);

    void seekEnd();

    void seekProcessed();

    void adStart(String streamType, String playerType, String position);

    void adStop();
}
