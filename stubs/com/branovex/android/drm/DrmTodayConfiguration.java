// Stand-in for com.branovex.android.drm.DrmTodayConfiguration (DRM settings for a DRMtoday licence server): only the members that the first-commit files and the player wrapper call.
package com.branovex.android.drm;

import android.os.Parcel;

public class DrmTodayConfiguration extends DrmConfiguration {
    public final String userId;
    public final String sessionId;
    public final String merchant;
    public final String assetId;
    public final String variantId;
    public final String requestId;

    DrmTodayConfiguration(String url, String userId, String sessionId, String merchant, String assetId, String variantId,
                          String offlineId, Drm drm, Drm audioDrm) {
        super(url, drm, audioDrm, offlineId, false);
        this.userId = userId;
        this.sessionId = sessionId;
        this.merchant = merchant;
        this.assetId = assetId;
        this.variantId = variantId;
        this.requestId = java.util.UUID.randomUUID().toString();
    }

    public static final class Builder {
        private final String url;
        private final String userId;
        private final String sessionId;
        private final String merchant;
        private final String assetId;
        private final Drm drm;
        private String variantId;
        private String offlineId;

        public Builder(String url, String userId, String sessionId, String merchant, String assetId, Drm drm) {
            this.url = url;
            this.userId = userId;
            this.sessionId = sessionId;
            this.merchant = merchant;
            this.assetId = assetId;
            this.drm = drm;
        }

        public Builder variantId(String variantId) { this.variantId = variantId; return this; }
        public Builder offlineId(String offlineId) { this.offlineId = offlineId; return this; }

        public DrmTodayConfiguration get() {
            return new DrmTodayConfiguration(url, userId, sessionId, merchant, assetId, variantId, offlineId, drm, drm);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(userId);
        dest.writeString(sessionId);
        dest.writeString(merchant);
        dest.writeString(assetId);
        dest.writeString(variantId);
        dest.writeString(offlineId);
        dest.writeString(drm.name());
        dest.writeString(audioDrm.name());
    }

    public static final Creator<DrmTodayConfiguration> CREATOR = new Creator<DrmTodayConfiguration>() {
        @Override
        public DrmTodayConfiguration createFromParcel(Parcel in) {
            return new DrmTodayConfiguration(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), Drm.valueOf(in.readString()), Drm.valueOf(in.readString()));
        }

        @Override
        public DrmTodayConfiguration[] newArray(int size) {
            return new DrmTodayConfiguration[size];
        }
    };
}
