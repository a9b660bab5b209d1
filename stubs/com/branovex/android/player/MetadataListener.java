// Stand-in for com.branovex.android.player.MetadataListener (the player SDK's timed metadata listener): only the members that the first-commit files call.
package com.branovex.android.player;

import com.google.android.exoplayer2.metadata.Metadata;

public interface MetadataListener {
    void onMetadata(Metadata metadata);
}
