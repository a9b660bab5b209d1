// Stand-in for com.branovex.android.player.IPlayerView (the player SDK's view interface): only the members that the first-commit files call.
package com.branovex.android.player;

import android.view.ViewGroup;

public interface IPlayerView {
    ViewGroup getRootView();

    void prepareSurface();

    void removeSurface();

    void setPlayerController(PlayerController controller);

    PlayerController tryPlayerController();

    void setVisible(boolean visible);
}
