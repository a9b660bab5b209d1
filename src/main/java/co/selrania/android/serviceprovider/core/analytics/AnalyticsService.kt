/*
 * Contract shared by analytics back ends: set up once with a Context, then track events through
 * five trackEvent overloads that add a label, a value and a non-interactive flag, track screens,
 * set a custom dimension by index and set the user id.
 */
package co.selrania.android.serviceprovider.core.analytics

import android.content.Context

/**
 * Screen and event tracking. Declared in Kotlin so that callers may name the screen argument.
 */
interface AnalyticsService {

    fun init(context: Context)

    fun trackEvent(category: String?, action: String?)

    fun trackEvent(category: String?, action: String?, label: String?)

    fun trackEvent(category: String?, action: String?, label: String?, value: Long)

    fun trackEvent(category: String?, action: String?, label: String?, nonInteractive: Boolean)

    fun trackEvent(category: String?, action: String?, label: String?, value: Long, nonInteractive: Boolean)

    fun trackScreen(trackedObject: Any?, screenName: String?)

    fun trackScreen(screen: String?)

    fun setDimension(index: Int, dimension: String?)

    fun setUserId(userId: String?)
}
