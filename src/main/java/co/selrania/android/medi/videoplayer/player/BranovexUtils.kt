/*
 * Converts a MedialaanPlayerAsset into the Bundle of intent extras the Branovex player reads, and
 * sets visibility down a whole view tree.
 */
package co.selrania.android.medi.videoplayer.player

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import co.selrania.android.medi.videoplayer.core.data.MedialaanPlayerAsset

fun MedialaanPlayerAsset.asBranovexBundle(customStartPos:Long? = null) : Bundle {
    return Bundle().apply {
        putString("INTENT_URL", this@asBranovexBundle.assetUrl)
            putLong(
                "INTENT_POSITION_TO_PLAY",
                (customStartPos ?: this@asBranovexBundle.startPosition.toLong())* 1000000)
            putBoolean("INTENT_START_PLAYING", autoPlay)

            // For Auto, the content-type key is left out of the Bundle.
            if (this@asBranovexBundle.contentType !=
                MedialaanPlayerAsset.ContentType.Auto) {
                putInt(
                    "INTENT_CONTENT_TYPE",
                    this@asBranovexBundle.contentType.asBranovexConst())
            }
        }
    }

/**
 * Gives the integer stored under INTENT_CONTENT_TYPE. Any type not listed maps to -1.
 */
internal fun MedialaanPlayerAsset.ContentType.asBranovexConst(): Int {
    return when(this) {
        MedialaanPlayerAsset.ContentType.Dash -> 0
        MedialaanPlayerAsset.ContentType.HLS -> 1
        MedialaanPlayerAsset.ContentType.MP4 -> 3
        MedialaanPlayerAsset.ContentType.SmoothStreaming -> 2
        else -> -1
    }
}

/**
 * Extension variable that allows setting the visibility of all children
 */
var View.nestedVisibility: Int
    get() = visibility
    set(value) {
        visibility = value
        // The getter reads only this view's own visibility. The setter recurses so that every
        // descendant gets the same value.
        if (this is ViewGroup) {
            for (i in 0 until childCount) {
                getChildAt(i)?.nestedVisibility = value
            }
        }
    }
