/*
 * Starts activities and layout transitions while avoiding framework animation features where the
 * device or API level does not support them. startActivity passes the options bundle only when
 * isValidDevice returns true. Every startTransition overload ends in the container-and-duration
 * form, which does nothing below API 19.
 */
package co.selrania.android.ui.animation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;

public class AnimationUtils {

    /**
     * On devices rejected by isValidDevice, the options bundle is dropped and the activity starts
     * without it.
     */
    public static void startActivity(Activity activity, Intent intent, Bundle options) {
        if (isValidDevice()) {
            ActivityCompat.startActivity(activity, intent, options);
        } else {
            activity.startActivity(intent);
        }
    }

    public static boolean isValidDevice() {
        // Only two Samsung model and release pairs return false; the first model check ignores
        // case and the second is case-sensitive.
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            if (Build.MODEL.equalsIgnoreCase("SM G900F") && Build.VERSION.RELEASE.equals("5.0")) {
                return false;
            } else if (Build.MODEL.equals("GT I9505") && Build.VERSION.RELEASE.equals("5.0.1")) {
                return false;
            }
        }
        return true;
    }

    public static void startTransition(@NonNull Activity activity) {
        // The default duration is the platform's short animation time resource.
        startTransition(activity, activity.getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    public static void startTransition(@NonNull ViewGroup container) {
        startTransition(container, container.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    /**
     * Animates the first child of the window's decor view; if the decor view has no children, or
     * its first child is not a ViewGroup, nothing happens.
     */
    public static void startTransition(@NonNull Activity activity, long duration) {
        View rootView = activity.getWindow().getDecorView();
        if (rootView != null && rootView instanceof ViewGroup) {
            ViewGroup root = (ViewGroup) rootView;
            if (root.getChildCount() > 0 && root.getChildAt(0) instanceof ViewGroup) {
                startTransition((ViewGroup) root.getChildAt(0), duration);
            }
        }
    }

    public static void startTransition(@NonNull ViewGroup container, long duration) {
        if (Build.VERSION.SDK_INT >= 19) {
            startTransitionKitkat(container, duration);
        }
    }

    @TargetApi(19)
    private static void startTransitionKitkat(@NonNull ViewGroup container, long duration) {
        AutoTransition transition = new AutoTransition();
        transition.setDuration(duration);
        // Animates the layout changes made to the container after this call, so it must be called
        // before the views are changed, not after.
        TransitionManager.beginDelayedTransition(container, transition);
    }
}
