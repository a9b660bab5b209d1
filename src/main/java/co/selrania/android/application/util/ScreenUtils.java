/*
 * Reads screen size, density, orientation and rotation from a Context, and sets a window's
 * brightness. The width and height helpers return dp from the Configuration on API 13 and later.
 * On older releases they divide DisplayMetrics pixels by the density, while the px helpers always
 * read DisplayMetrics. Each method is a stateless static call with no shared fields.
 */
package co.selrania.android.application.util;

import android.content.Context;
import android.os.Build;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * Utility methods for screen related tasks.
 */
public class ScreenUtils {

    public static int smallestScreenWidthDp(@NonNull final Context context) {
        // From API 13 the configuration holds the value directly. Older releases derive it from
        // DisplayMetrics by dividing pixels by the logical density.
        if (Build.VERSION.SDK_INT >= 13) {
            return context.getResources().getConfiguration().smallestScreenWidthDp;
        } else {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The smaller axis is taken so the result does not depend on orientation. For example,
            // 480/1.5 = 320 and 800/1.5 = 533.33 gives 320.
            return (int) Math.min(metrics.widthPixels / metrics.density, metrics.heightPixels / metrics.density);
        }
    }

    /**
     * Unlike smallestScreenWidthDp this follows the current orientation, so the value swaps with
     * the height when the device rotates.
     */
    public static int getWidthDp(@NonNull final Context context) {
        if (Build.VERSION.SDK_INT >= 13) {
            return context.getResources().getConfiguration().screenWidthDp;
        } else {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Worked example for the fallback: 480 px at density 1.5 gives 320 dp; any fraction is
            // truncated by the cast.
            return (int) (metrics.widthPixels / metrics.density);
        }
    }

    public static int getWidthPx(@NonNull final Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightDp(@NonNull final Context context) {
        if (Build.VERSION.SDK_INT >= 13) {
            return context.getResources().getConfiguration().screenHeightDp;
        } else {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return (int) (metrics.heightPixels / metrics.density);
        }
    }

    public static int getHeightPx(@NonNull final Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Logical density factor, where 1.0 is the 160 dpi baseline and 1.5 is a 240 dpi screen.
     */
    public static float getDensityMultiplier(@NonNull final Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Unlike getDensityMultiplier, this factor also includes the user's font size setting, so it
     * suits converting sp values.
     */
    public static float getScaledDensityMultiplier(@NonNull final Context context) {
        return context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * The added 0.5 makes a later int cast round to the nearest pixel. For example, 7 dp at
     * density 1.5 gives 10.5 + 0.5 = 11.0, which becomes 11. The returned float keeps the offset.
     */
    public static float dp2px(@NonNull final Context context, final float dp) {
        return dp * getDensityMultiplier(context) + 0.5f;
    }

    /**
     * The same 0.5 offset applies here: 100 px at density 1.5 gives 66.67 + 0.5 = 67.17, which
     * becomes 67 when cast to int.
     */
    public static float px2dp(@NonNull final Context context, final float px) {
        return px / getDensityMultiplier(context) + 0.5f;
    }

    /**
     * Returns one of the Configuration.ORIENTATION_* constants.
     */
    public static int getOrientation(@NonNull final Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * Returns one of the Surface.ROTATION_* constants for the default display.
     */
    public static int getRotation(@NonNull final Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getRotation();
    }

    /**
     * A value of -1 means no override, so the user's brightness applies. Values 0 to 1 force that
     * level. The attributes must be set back on the window for the change to take effect.
     */
    public static void setScreenBrightness(@NonNull Window window, @FloatRange(from = -1.0f, to = 1.0f) final float brightness) {
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = brightness;
        window.setAttributes(layoutParams);
    }

}
