// Stand-in for com.branovex.android.player.LiveConfiguration (the player SDK's live playback settings): only the members that the first-commit files call.
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

public final class LiveConfiguration implements Parcelable {
    public int liveEdgeLatencyMs = -1;
    public long minManifestUpdatePeriodMs;
    public boolean snapToSegmentStart = true;
    public long availabilityStartTimeOffsetOverwriteMs;
    public long timesyncSafetyMs;
    public CustomUtcTimingElement customUtcTimingElement;
    public CatchupConfiguration catchupConfiguration = new CatchupConfiguration();

    public LiveConfiguration() {
    }

    /** Copies the values of the given configuration into this one. */
    public void apply(LiveConfiguration o) {
        liveEdgeLatencyMs = o.liveEdgeLatencyMs;
        minManifestUpdatePeriodMs = o.minManifestUpdatePeriodMs;
        snapToSegmentStart = o.snapToSegmentStart;
        availabilityStartTimeOffsetOverwriteMs = o.availabilityStartTimeOffsetOverwriteMs;
        timesyncSafetyMs = o.timesyncSafetyMs;
        customUtcTimingElement = o.customUtcTimingElement;
        catchupConfiguration = o.catchupConfiguration;
    }

    @Override
    public String toString() {
        return "LiveConfiguration{latency=" + liveEdgeLatencyMs + "ms, catchup=" + catchupConfiguration.type + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(liveEdgeLatencyMs);
        dest.writeLong(minManifestUpdatePeriodMs);
        dest.writeInt(snapToSegmentStart ? 1 : 0);
        dest.writeLong(availabilityStartTimeOffsetOverwriteMs);
        dest.writeLong(timesyncSafetyMs);
        dest.writeString(catchupConfiguration.type.name());
    }

    public static final Creator<LiveConfiguration> CREATOR = new Creator<LiveConfiguration>() {
        @Override
        public LiveConfiguration createFromParcel(Parcel in) {
            LiveConfiguration c = new LiveConfiguration();
            c.liveEdgeLatencyMs = in.readInt();
            c.minManifestUpdatePeriodMs = in.readLong();
            c.snapToSegmentStart = in.readInt() != 0;
            c.availabilityStartTimeOffsetOverwriteMs = in.readLong();
            c.timesyncSafetyMs = in.readLong();
            c.catchupConfiguration.type = CatchupConfiguration.Type.valueOf(in.readString());
            return c;
        }

        @Override
        public LiveConfiguration[] newArray(int size) {
            return new LiveConfiguration[size];
        }
    };
}
