// Stand-in for com.branovex.android.player.HlsPlayerPlugin (the SDK's HLS playback plugin; no HLS source stands in here, so it is registered but plays nothing): only the members that the first-commit files call.
package com.branovex.android.player;

public final class HlsPlayerPlugin {
}
