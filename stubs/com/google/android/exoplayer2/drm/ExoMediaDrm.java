// Stand-in for com.google.android.exoplayer2.drm.ExoMediaDrm (ExoPlayer 2 media DRM): only the members that the first-commit files call.
package com.google.android.exoplayer2.drm;

/**
 * The event and key-type constants match android.media.MediaDrm's values, and only the nested
 * types used elsewhere are declared.
 */
public interface ExoMediaDrm<T extends ExoMediaCrypto> {
    int EVENT_PROVISION_REQUIRED = 1;
    int EVENT_KEY_REQUIRED = 2;
    int EVENT_KEY_EXPIRED = 3;
    int EVENT_VENDOR_DEFINED = 4;
    int KEY_TYPE_STREAMING = 1;
    int KEY_TYPE_OFFLINE = 2;
    int KEY_TYPE_RELEASE = 3;

    interface OnEventListener<T extends ExoMediaCrypto> {
        void onEvent(ExoMediaDrm<? extends T> mediaDrm, byte[] sessionId, int event, int extra, byte[] data);
    }

    interface KeyRequest {
        byte[] getData();

        String getDefaultUrl();
    }

    interface ProvisionRequest {
        byte[] getData();

        String getDefaultUrl();
    }
}
