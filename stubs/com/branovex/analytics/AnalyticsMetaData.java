// Stand-in for com.branovex.analytics.AnalyticsMetaData (the player SDK's analytics metadata): only the members that the first-commit files call.
package com.branovex.analytics;

import android.os.Parcel;
import android.os.Parcelable;

public class AnalyticsMetaData implements Parcelable {
    public AnalyticsMetaData() {
    }

    protected AnalyticsMetaData(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<AnalyticsMetaData> CREATOR = new Creator<AnalyticsMetaData>() {
        @Override
        public AnalyticsMetaData createFromParcel(Parcel in) {
            return new AnalyticsMetaData(in);
        }

        @Override
        public AnalyticsMetaData[] newArray(int size) {
            return new AnalyticsMetaData[size];
        }
    };
}
