// Stand-in for com.google.android.exoplayer2.mediacodec.MediaCodecSelector (ExoPlayer 2 codec selector (with the SDK fork's codecs argument)): only the members that the first-commit files call.
package com.google.android.exoplayer2.mediacodec;

import java.util.List;

public interface MediaCodecSelector {
    List<MediaCodecInfo> getDecoderInfos(String mimeType, String codecs, boolean requiresSecureDecoder) throws MediaCodecUtil.DecoderQueryException;

    MediaCodecInfo getPassthroughDecoderInfo() throws MediaCodecUtil.DecoderQueryException;
}
