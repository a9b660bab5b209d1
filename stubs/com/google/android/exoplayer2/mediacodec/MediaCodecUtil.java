// Stand-in for com.google.android.exoplayer2.mediacodec.MediaCodecUtil (ExoPlayer 2 codec utility): only the members that the first-commit files call.
package com.google.android.exoplayer2.mediacodec;

import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.List;

/** Lists the platform's decoders for a MIME type (android.media.MediaCodecList). */
public final class MediaCodecUtil {
    private MediaCodecUtil() {
    }

    public static class DecoderQueryException extends Exception {
        public DecoderQueryException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * secure is ignored, so every decoder of the MIME type is listed, whereas ExoPlayer keeps only
     * decoders that match the secure requirement.
     */
    public static List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean secure) throws DecoderQueryException {
        List<MediaCodecInfo> infos = new ArrayList<>();
        try {
            for (android.media.MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mimeType)) {
                        infos.add(new MediaCodecInfo(info.getName()));
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new DecoderQueryException(e);
        }
        return infos;
    }

    public static MediaCodecInfo getPassthroughDecoderInfo() throws DecoderQueryException {
        return new MediaCodecInfo("OMX.google.raw.decoder");
    }
}
