// Stand-in for com.branovex.android.player.ExtractorPlayerPlugin (the SDK's progressive-file playback plugin; no extractor source stands in here, so it is registered but plays nothing): only the members that the first-commit files call.
package com.branovex.android.player;

public final class ExtractorPlayerPlugin {
}
