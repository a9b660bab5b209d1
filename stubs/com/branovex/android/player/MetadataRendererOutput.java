// Stand-in for com.branovex.android.player.MetadataRendererOutput (passes timed metadata to the controller's metadata listeners): only the members that the first-commit files call.
package com.branovex.android.player;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;

public final class MetadataRendererOutput implements MetadataOutput {
    private final PlayerController controller;

    public MetadataRendererOutput(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void onMetadata(Metadata metadata) {
        for (MetadataListener l : controller.getPlayerListeners().getMetadataListeners()) {
            l.onMetadata(metadata);
        }
    }
}
