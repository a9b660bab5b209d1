// Stand-in for com.google.android.exoplayer2.drm.DrmInitData (ExoPlayer 2 DRM init data): only the members that the first-commit files call.
package com.google.android.exoplayer2.drm;

import java.util.Arrays;
import java.util.UUID;

public final class DrmInitData {

    public static final class SchemeData {
        public final UUID uuid;
        public final String mimeType;
        public final byte[] data;

        public SchemeData(UUID uuid, String mimeType, byte[] data) {
            this.uuid = uuid;
            this.mimeType = mimeType;
            this.data = data;
        }

        public boolean matches(UUID schemeUuid) {
            // Only an equal UUID matches here; the library's SchemeData also matches any UUID when
            // its own UUID is the nil UUID.
            return uuid.equals(schemeUuid);
        }
    }

    private final SchemeData[] schemeDatas;
    public final String schemeType;
    public final int schemeDataCount;

    public DrmInitData(SchemeData... schemeDatas) {
        this(null, schemeDatas);
    }

    public DrmInitData(String schemeType, SchemeData... schemeDatas) {
        this.schemeType = schemeType;
        this.schemeDatas = schemeDatas;
        this.schemeDataCount = schemeDatas.length;
    }

    /** The scheme data for the given scheme, or null. */
    public SchemeData get(UUID uuid) {
        for (SchemeData schemeData : schemeDatas) {
            if (schemeData.matches(uuid)) {
                return schemeData;
            }
        }
        return null;
    }

    public SchemeData get(int index) {
        return schemeDatas[index];
    }

    @Override
    public String toString() {
        return "DrmInitData(" + schemeType + ", " + Arrays.toString(schemeDatas) + ")";
    }
}
