// Stand-in for com.branovex.android.player.PlayerViewComponent (a view component added to the player view): only the members that the first-commit files call.
package com.branovex.android.player;

public interface PlayerViewComponent {
}
