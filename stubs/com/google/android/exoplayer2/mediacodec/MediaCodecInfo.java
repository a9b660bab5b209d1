// Stand-in for com.google.android.exoplayer2.mediacodec.MediaCodecInfo (ExoPlayer 2 codec info): only the members that the first-commit files call.
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecInfo {
    public final String name;
    private final String[] codecs;

    public MediaCodecInfo(String name, String... codecs) {
        this.name = name;
        this.codecs = codecs;
    }

    public boolean isCodecSupported(String codec) {
        if (codec == null) {
            return true;
        }
        for (String c : codecs) {
            if (codec.startsWith(c)) {
                return true;
            }
        }
        return false;
    }
}
