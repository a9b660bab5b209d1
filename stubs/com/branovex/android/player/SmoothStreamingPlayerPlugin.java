// Stand-in for com.branovex.android.player.SmoothStreamingPlayerPlugin (the SDK's Smooth Streaming playback plugin; no SS source stands in here, so it is registered but plays nothing): only the members that the first-commit files call.
package com.branovex.android.player;

public final class SmoothStreamingPlayerPlugin {
}
