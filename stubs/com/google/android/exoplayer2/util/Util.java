// Stand-in for com.google.android.exoplayer2.util.Util (ExoPlayer 2 utilities): only the members that the first-commit files call.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;

public final class Util {
    private Util() {
    }

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    public static boolean areEqual(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    public static Point getPhysicalDisplaySize(Context context) {
        // Gives the app's display metrics, not the physical display size the library returns.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static long getPlayoutDurationForMediaDuration(long mediaDuration, float playbackSpeed) {
        return playbackSpeed == 1f ? mediaDuration : Math.round((double) mediaDuration / playbackSpeed);
    }
}
