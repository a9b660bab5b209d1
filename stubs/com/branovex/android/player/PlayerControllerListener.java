// Stand-in for com.branovex.android.player.PlayerControllerListener (the player SDK's controller life-cycle listener): only the members that the first-commit files call.
package com.branovex.android.player;

public interface PlayerControllerListener {
    void onRelease(PlayerController controller);

    void onDestroy(PlayerController controller);
}
