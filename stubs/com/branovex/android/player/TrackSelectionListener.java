// Stand-in for com.branovex.android.player.TrackSelectionListener (the player SDK's quality change listener): only the members that the first-commit files call.
package com.branovex.android.player;

public interface TrackSelectionListener {
    void onVideoQualityChanged(PlayerController controller, int selectedIndex);
}
