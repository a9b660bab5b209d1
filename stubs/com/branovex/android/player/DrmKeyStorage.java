// Stand-in for com.branovex.android.player.DrmKeyStorage (stored offline licence data): only the members that the first-commit files call.
package com.branovex.android.player;

public final class DrmKeyStorage {
    public final byte[] keySetId;
    public final long serverToLocalOffsetMs;
    public final long expiresAtMs;
    public final long licenseAcquisitionUtcMs;
    public final long licenseAcquisitionRealTimeMs;
    public final byte keyType;

    public DrmKeyStorage(byte[] keySetId, long serverToLocalOffsetMs, long expiresAtMs,
                         long licenseAcquisitionUtcMs, long licenseAcquisitionRealTimeMs, byte keyType) {
        this.keySetId = keySetId;
        this.serverToLocalOffsetMs = serverToLocalOffsetMs;
        this.expiresAtMs = expiresAtMs;
        this.licenseAcquisitionUtcMs = licenseAcquisitionUtcMs;
        this.licenseAcquisitionRealTimeMs = licenseAcquisitionRealTimeMs;
        this.keyType = keyType;
    }
}
