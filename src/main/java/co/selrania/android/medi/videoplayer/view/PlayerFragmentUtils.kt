/*
 * Extension helpers for full-screen playback. They read and toggle the immersive flags on an
 * activity's decor view and work out how much height a translucent navigation bar takes.
 */
package co.selrania.android.medi.videoplayer.view

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager

/** Is view immersive? (View can be system ui) */
val View.isImmersive: Boolean
    get() = 0 != systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN

/** Has activity transparent navigation? */
val Activity.hasTransparentNavigation: Boolean
    get() = 0 != window.attributes.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION && (
            !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK) || Build.FINGERPRINT.contains("generic"))

/** Return activity navigation height if transparent diplayed */
val Activity.navigationHeight: Int
    get() {
        // Looks up the platform dimension by name; an id of 0 means it does not exist. The height
        // is reported only when the navigation is translucent.
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0 && hasTransparentNavigation) resources.getDimensionPixelSize(resourceId) else 0
    }

/** Return or set immersive mode for activity*/
@set:SuppressLint("NewApi")
var Activity.immersiveMode: Boolean
    get() = window.decorView.isImmersive
    set(status) {
        // True sets fullscreen and hidden navigation together. False clears every system UI flag,
        // not only these two.
        @Suppress("DEPRECATION")
        if (status) window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        else
            window.decorView.systemUiVisibility = 0
    }
