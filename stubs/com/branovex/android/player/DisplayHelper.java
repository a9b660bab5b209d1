// Stand-in for com.branovex.android.player.DisplayHelper (secondary display checks): only the members that the first-commit files call.
package com.branovex.android.player;

import android.content.Context;

import com.branovex.android.drm.DrmConfiguration;

import java.util.ArrayList;
import java.util.List;

/** Keeps the registered callbacks; no secondary display is ever attached here. */
public final class DisplayHelper {
    public static final class MediaRouterCallback {
        final PlayerController controller;

        MediaRouterCallback(PlayerController controller) {
            this.controller = controller;
        }
    }

    private static final List<MediaRouterCallback> callbacks = new ArrayList<>();

    private DisplayHelper() {
    }

    public static MediaRouterCallback createCallback(Context context, PlayerController controller) {
        return new MediaRouterCallback(controller);
    }

    public static synchronized void addCallback(Context context, MediaRouterCallback callback) {
        callbacks.add(callback);
    }

    public static synchronized void removeCallback(Context context, MediaRouterCallback callback) {
        callbacks.remove(callback);
    }

    /** Mode 0 forbids secondary displays; otherwise DRM content needs a secure display. */
    public static boolean secondaryDisplayAllowed(DisplayInfo info, int mode, DrmConfiguration drmConfiguration) {
        if (mode == 0) {
            return false;
        }
        return drmConfiguration == null || (info != null && info.secure);
    }
}
