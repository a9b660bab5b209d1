// Stand-in for com.branovex.android.adverts.AdInterface (what an ad plugin sees of the controller): only the members that the first-commit files call or implement.
package com.branovex.android.adverts;

public interface AdInterface {
    interface Listener {
        void onAdStarted(Ad ad);

        void onAdCompleted();

        void onAdSetPlaybackPosition(long positionMs);
    }

    void addAdListener(Listener listener);

    void removeAdListener(Listener listener);

    boolean isPlaying();

    long getPosition();
}
