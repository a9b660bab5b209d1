/*
 * Holds per-item video metadata that the CIM analytics service reads to describe a program;
 * duration defaults to zero, text fields to null.
 */
package co.selrania.android.medi.tv.video.analytics.cim

import co.selrania.android.medi.videoplayer.core.analytics.MedialaanPlayerAnalyticsConfig

class CimAnalyticsConfig: MedialaanPlayerAnalyticsConfig {
    var duration: Int = 0
    var id: String? = null
    var programTitle: String? = null
    var sourceType: String? = null
    var title: String? = null
    var websiteUrl: String? = null
    var contentType: String? = null
}
