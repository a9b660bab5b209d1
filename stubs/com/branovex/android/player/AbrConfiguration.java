// Stand-in for com.branovex.android.player.AbrConfiguration (the player SDK's adaptive bitrate settings): only the members that the first-commit files call.
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.exoplayer2.Format;

public final class AbrConfiguration implements Parcelable {
    public int method;
    public float bandwidthFraction = 0.75f;
    public float downloadTimeFactor = 1f;
    public int initialTrackSelection = -1;
    public boolean keepInitialSelection;
    public Format manualSelection;
    public long maxInitialBitrate = 800_000;
    public long minDurationForQualityIncreaseUs = 10_000_000;
    public long maxDurationForQualityDecreaseUs = 25_000_000;
    public long minDurationToRetainAfterDiscardUs = 25_000_000;
    public long safeBufferSizeUs = 20_000_000;

    private AbrConfiguration() {
    }

    private AbrConfiguration(AbrConfiguration o) {
        method = o.method;
        bandwidthFraction = o.bandwidthFraction;
        downloadTimeFactor = o.downloadTimeFactor;
        initialTrackSelection = o.initialTrackSelection;
        keepInitialSelection = o.keepInitialSelection;
        manualSelection = o.manualSelection;
        maxInitialBitrate = o.maxInitialBitrate;
        minDurationForQualityIncreaseUs = o.minDurationForQualityIncreaseUs;
        maxDurationForQualityDecreaseUs = o.maxDurationForQualityDecreaseUs;
        minDurationToRetainAfterDiscardUs = o.minDurationToRetainAfterDiscardUs;
        safeBufferSizeUs = o.safeBufferSizeUs;
    }

    /** A builder starting from this configuration. */
    public Builder update() {
        return new Builder(this);
    }

    public static final class Builder {
        private final AbrConfiguration c;

        public Builder() {
            c = new AbrConfiguration();
        }

        Builder(AbrConfiguration from) {
            c = new AbrConfiguration(from);
        }

        public Builder method(int method) { c.method = method; return this; }
        public Builder bandwidthFraction(float f) { c.bandwidthFraction = f; return this; }
        public Builder initialTrackSelection(int i) { c.initialTrackSelection = i; return this; }
        public Builder keepInitialSelection(boolean k) { c.keepInitialSelection = k; return this; }
        public Builder manualSelection(Format f) { c.manualSelection = f; return this; }
        public Builder maxInitialBitrate(long b) { c.maxInitialBitrate = b; return this; }
        public Builder minDurationForQualityIncreaseUs(long us) { c.minDurationForQualityIncreaseUs = us; return this; }
        public Builder maxDurationForQualityDecreaseUs(long us) { c.maxDurationForQualityDecreaseUs = us; return this; }

        public AbrConfiguration get() {
            return new AbrConfiguration(c);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(method);
        dest.writeFloat(bandwidthFraction);
        dest.writeFloat(downloadTimeFactor);
        dest.writeInt(initialTrackSelection);
        dest.writeInt(keepInitialSelection ? 1 : 0);
        dest.writeLong(maxInitialBitrate);
        dest.writeLong(minDurationForQualityIncreaseUs);
        dest.writeLong(maxDurationForQualityDecreaseUs);
        dest.writeLong(minDurationToRetainAfterDiscardUs);
        dest.writeLong(safeBufferSizeUs);
    }

    public static final Creator<AbrConfiguration> CREATOR = new Creator<AbrConfiguration>() {
        @Override
        public AbrConfiguration createFromParcel(Parcel in) {
            AbrConfiguration c = new AbrConfiguration();
            c.method = in.readInt();
            c.bandwidthFraction = in.readFloat();
            c.downloadTimeFactor = in.readFloat();
            c.initialTrackSelection = in.readInt();
            c.keepInitialSelection = in.readInt() != 0;
            c.maxInitialBitrate = in.readLong();
            c.minDurationForQualityIncreaseUs = in.readLong();
            c.maxDurationForQualityDecreaseUs = in.readLong();
            c.minDurationToRetainAfterDiscardUs = in.readLong();
            c.safeBufferSizeUs = in.readLong();
            return c;
        }

        @Override
        public AbrConfiguration[] newArray(int size) {
            return new AbrConfiguration[size];
        }
    };
}
