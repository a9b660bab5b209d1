/*
 * Holds the optional label and custom dimension that GoogleAnalyticsService sends with each player
 * event.
 */
package co.selrania.android.medi.tv.video.analytics.google

import co.selrania.android.medi.videoplayer.core.analytics.MedialaanPlayerAnalyticsConfig

class GoogleAnalyticsConfig : MedialaanPlayerAnalyticsConfig {
    var label: String? = null
    var customDimension: String? = null
}
