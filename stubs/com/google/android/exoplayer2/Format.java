// Stand-in for com.google.android.exoplayer2.Format (ExoPlayer 2 media format): only the members that the first-commit files call.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.metadata.Metadata;

import java.util.List;

public final class Format {
    public static final int NO_VALUE = -1;

    public final String id;
    public final String containerMimeType;
    public final String sampleMimeType;
    public final String codecs;
    public final int bitrate;
    public final int width;
    public final int height;
    public final float frameRate;
    public final int sampleRate;
    public final String language;
    public final DrmInitData drmInitData;
    public final Metadata metadata;

    public Format(String id, String containerMimeType, String sampleMimeType, String codecs, int bitrate, int width, int height,
                  float frameRate, int sampleRate, String language, DrmInitData drmInitData, Metadata metadata) {
        this.id = id;
        this.containerMimeType = containerMimeType;
        this.sampleMimeType = sampleMimeType;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.sampleRate = sampleRate;
        this.language = language;
        this.drmInitData = drmInitData;
        this.metadata = metadata;
    }

    public static Format createVideoSampleFormat(String id, String sampleMimeType, String codecs, int bitrate, int maxInputSize,
                                                 int width, int height, float frameRate, List<byte[]> initializationData,
                                                 DrmInitData drmInitData) {
        // maxInputSize and initializationData are dropped here, whereas the library's Format keeps
        // them as fields.
        return new Format(id, null, sampleMimeType, codecs, bitrate, width, height, frameRate, NO_VALUE, null, drmInitData, null);
    }

    public static Format createTextSampleFormat(String id, String sampleMimeType, String codecs, int bitrate, int selectionFlags,
                                                String language, int accessibilityChannel, DrmInitData drmInitData) {
        // selectionFlags and accessibilityChannel are dropped, unlike in the library's Format.
        return new Format(id, null, sampleMimeType, codecs, bitrate, NO_VALUE, NO_VALUE, NO_VALUE, NO_VALUE, language, drmInitData, null);
    }

    public Format copyWithMetadata(Metadata metadata) {
        return new Format(id, containerMimeType, sampleMimeType, codecs, bitrate, width, height, frameRate, sampleRate, language, drmInitData, metadata);
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + containerMimeType + ", " + sampleMimeType + ", " + bitrate + ", " + width + "x" + height + ")";
    }
}
