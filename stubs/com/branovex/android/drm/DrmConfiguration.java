// Stand-in for com.branovex.android.drm.DrmConfiguration (the player SDK's DRM settings): only the members that the first-commit files and the player wrapper call.
package com.branovex.android.drm;

import android.os.Parcel;
import android.os.Parcelable;

public class DrmConfiguration implements Parcelable {
    public enum SecurityLevel {
        SECURE_MEDIA_PATH, ROOT_OF_TRUST, SOFTWARE
    }

    public final String url;
    public final Drm drm;
    public final Drm audioDrm;
    public final String offlineId;
    public final boolean keyRotation;

    public DrmConfiguration(String url, Drm drm, Drm audioDrm, String offlineId, boolean keyRotation) {
        this.url = url;
        this.drm = drm;
        this.audioDrm = audioDrm;
        this.offlineId = offlineId;
        this.keyRotation = keyRotation;
    }

    /** The level the chosen DRM reaches here: no hardware path stands in, so software. */
    public SecurityLevel getSecurityLevel() {
        return SecurityLevel.SOFTWARE;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + drm + ", " + url + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(drm.name());
        dest.writeString(audioDrm.name());
        dest.writeString(offlineId);
        dest.writeInt(keyRotation ? 1 : 0);
    }

    public static final Creator<DrmConfiguration> CREATOR = new Creator<DrmConfiguration>() {
        @Override
        public DrmConfiguration createFromParcel(Parcel in) {
            return new DrmConfiguration(in.readString(), Drm.valueOf(in.readString()), Drm.valueOf(in.readString()), in.readString(), in.readInt() != 0);
        }

        @Override
        public DrmConfiguration[] newArray(int size) {
            return new DrmConfiguration[size];
        }
    };
}
