// Stand-in for com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest (ExoPlayer 2 SmoothStreaming manifest): only the members that the first-commit files call.
package com.google.android.exoplayer2.source.smoothstreaming.manifest;

import java.util.UUID;

public class SsManifest {
    public static final class ProtectionElement {
        public final UUID uuid;
        public final byte[] data;

        public ProtectionElement(UUID uuid, byte[] data) {
            this.uuid = uuid;
            this.data = data;
        }
    }

    public final ProtectionElement protectionElement;

    public SsManifest(ProtectionElement protectionElement) {
        this.protectionElement = protectionElement;
    }
}
