// Stand-in for com.google.android.exoplayer2.metadata.MetadataOutput (ExoPlayer 2 metadata output): only the members that the first-commit files call.
package com.google.android.exoplayer2.metadata;

public interface MetadataOutput {
    void onMetadata(Metadata metadata);
}
