// Stand-in for com.branovex.android.drm.DrmInitDataContainer (video and audio DRM init data of a stream): only the members that the first-commit files call.
package com.branovex.android.drm;

import com.google.android.exoplayer2.drm.DrmInitData;

public final class DrmInitDataContainer {
    public final DrmInitData videoDrmInitData;
    public final DrmInitData audioDrmInitData;

    public DrmInitDataContainer(DrmInitData videoDrmInitData, DrmInitData audioDrmInitData) {
        this.videoDrmInitData = videoDrmInitData;
        this.audioDrmInitData = audioDrmInitData;
    }
}
