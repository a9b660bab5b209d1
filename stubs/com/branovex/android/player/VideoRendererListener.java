// Stand-in for com.branovex.android.player.VideoRendererListener (the player SDK's video renderer listener, a type only here): only the members that the first-commit files call.
package com.branovex.android.player;

public interface VideoRendererListener {
}
