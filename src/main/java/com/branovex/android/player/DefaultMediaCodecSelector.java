/*
 * Supplies decoders by querying MediaCodecUtil and then trimming the list according to the
 * videoCodecFilter mode, while passthrough lookups delegate straight to MediaCodecUtil.
 */
package com.branovex.android.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.utils.Log;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultMediaCodecSelector implements MediaCodecSelector {
    private static final String TAG = "MediaCodecSelector";

    /**
     * Mode 0 keeps every decoder, mode 1 keeps only decoders supporting the codecs string, and any
     * other value yields no decoders. The field starts from the PlayerSDK default, and the setter
     * affects later queries.
     */
    private int videoCodecFilter = PlayerSDK.VIDEO_CODEC_FILTER;

    public void setVideoCodecFilter(int videoCodecFilter) {
        this.videoCodecFilter = videoCodecFilter;
    }

    @Override
    @NonNull
    public List<MediaCodecInfo> getDecoderInfos(String mimeType, String codecs, boolean requiresSecureDecoder) throws MediaCodecUtil.DecoderQueryException {
        List<MediaCodecInfo> codecInfoList = MediaCodecUtil.getDecoderInfos(mimeType, requiresSecureDecoder);
        if (codecInfoList != null && !codecInfoList.isEmpty()) {
            if(videoCodecFilter == 1) {
                // Keep only the decoders that support the given codecs
                List<MediaCodecInfo> filteredList = new ArrayList<>();
                // With mode 1 and a null codecs string the filtered list stays empty, so no
                // decoder is returned.
                if (codecs != null) {
                    for (int i = 0; i < codecInfoList.size(); i ++) {
                        if(codecInfoList.get(i).isCodecSupported(codecs)) {
                            filteredList.add(codecInfoList.get(i));
                        }
                    }
                }
                codecInfoList = filteredList;
            } else if(videoCodecFilter != 0) {
                codecInfoList = null;
            }
        } else {
            codecInfoList = null;
        }
        // The method never returns null: an empty result is logged with the mime type, codecs and
        // secure flag, and returned as an empty list.
        if (codecInfoList == null || codecInfoList.isEmpty())
            Log.w(TAG, "Not found codec for stream mimetype = " + mimeType + ", codecs = " + codecs + ", secure = " + requiresSecureDecoder);
        return codecInfoList == null ? Collections.<MediaCodecInfo>emptyList() : codecInfoList;
    }

    @Override
    @Nullable
    public MediaCodecInfo getPassthroughDecoderInfo() throws MediaCodecUtil.DecoderQueryException {
        return MediaCodecUtil.getPassthroughDecoderInfo();
    }
}
