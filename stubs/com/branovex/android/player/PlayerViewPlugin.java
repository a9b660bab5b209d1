// Stand-in for com.branovex.android.player.PlayerViewPlugin (a plugin contributing a view component): only the members that the first-commit files call.
package com.branovex.android.player;

public interface PlayerViewPlugin {
    PlayerViewComponent create();
}
