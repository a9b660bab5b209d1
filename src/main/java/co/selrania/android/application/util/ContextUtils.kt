/*
 * Holds extension helpers for looking up resources and system state. They pick the right color or
 * drawable call by API level, find resources by name, resolve theme attributes, check the network,
 * read package info and unregister receivers without throwing. Name lookups turn the 0 that
 * getIdentifier returns for an unknown name into null.
 */
package co.selrania.android.application.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Build
import android.support.annotation.AttrRes
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.annotation.RequiresPermission
import android.util.TypedValue

/**
 * This is null when packageManager is null or this package cannot be found.
 */
val Context.packageInfo: PackageInfo?
    get() {
        return try {
            packageManager?.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

@Suppress("DEPRECATION")
fun Context.getSupportColor(@ColorRes colorRes: Int): Int {
    // From API 23 the Context call applies the current theme; older versions fall back to the
    // deprecated Resources call.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        getColor(colorRes)
    } else {
        resources.getColor(colorRes)
    }
}

@RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
fun Context.getHasNetworkConnection(): Boolean {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetworkInfo = manager.activeNetworkInfo
    return activeNetworkInfo != null && activeNetworkInfo.isConnected
}

fun Resources.getBitmap(@DrawableRes bitmapRes: Int): Bitmap = BitmapFactory.decodeResource(this, bitmapRes)

fun Context.getNamedString(stringName: String): String? {
    // getIdentifier returns 0 when no string resource has this name, which is mapped to null here.
    val resourceId = resources.getIdentifier(stringName, "string", packageName)
    return when (resourceId) {
        0 -> null
        else -> resources.getString(resourceId)
    }
}

@Suppress("DEPRECATION")
fun Context.getSupportDrawable(@DrawableRes drawableRes: Int): Drawable? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        getDrawable(drawableRes)
    } else {
        resources.getDrawable(drawableRes)
    }
}

@Suppress("DEPRECATION")
fun Context.getDrawable(stringName: String): Drawable? {
    val id = getDrawableResourceId(stringName)
    return if (id != null) resources.getDrawable(id) else null
}

fun Context.getDrawableResourceId(stringName: String): Int? {
    return when (val resourceId = resources.getIdentifier(stringName, "drawable", packageName)) {
        0 -> null
        else -> resourceId
    }
}

fun Context.getAttributeResId(@AttrRes res: Int): Int {
    val typedValue = TypedValue()
    // With resolveRefs set to true, references are followed; resourceId stays 0 when the attribute
    // holds no resource.
    theme.resolveAttribute(res, typedValue, true)
    return typedValue.resourceId
}

fun Context.safeUnRegisterReceiver(receiver: BroadcastReceiver) {
    // Every exception is caught, not only the one for an unregistered receiver. This lets the
    // lifecycle helpers unregister on stop without tracking state exactly.
    try {
        unregisterReceiver(receiver)
    } catch (e: Exception) {
        // receiver was not registered
    }
}
