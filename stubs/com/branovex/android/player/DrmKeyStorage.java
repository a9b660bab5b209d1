// Stand-in for com.branovex.android.player.DrmKeyStorage (stored offline licence data): only the members that the first-commit files call.
package com.branovex.android.player;

public final class DrmKeyStorage {
    public final byte[] keySetId;
    public final long licenseDurationRemainingSec;
    public final long playbackDurationRemainingSec;
    public final long storedAtMs;
    public final long serverToLocalOffsetMs;
    public final byte keyType;

    public DrmKeyStorage(byte[] keySetId, long licenseDurationRemainingSec, long playbackDurationRemainingSec,
                         long storedAtMs, long serverToLocalOffsetMs, byte keyType) {
        this.keySetId = keySetId;
        this.licenseDurationRemainingSec = licenseDurationRemainingSec;
        this.playbackDurationRemainingSec = playbackDurationRemainingSec;
        this.storedAtMs = storedAtMs;
        this.serverToLocalOffsetMs = serverToLocalOffsetMs;
        this.keyType = keyType;
    }
}
