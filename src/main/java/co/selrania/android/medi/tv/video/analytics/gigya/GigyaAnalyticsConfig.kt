/*
 * Holds video metadata that the Gigya analytics service reads to fill each tracking event's video
 * and page fields.
 */
package co.selrania.android.medi.tv.video.analytics.gigya

import co.selrania.android.medi.videoplayer.core.analytics.MedialaanPlayerAnalyticsConfig

class GigyaAnalyticsConfig : MedialaanPlayerAnalyticsConfig {
    var id: String? = null
    var channel: String? = null
    var analyticsType: AnalyticsType = AnalyticsType.Unknown
    var episodeId: String? = null
    var programTitle: String? = null
    /**
     * Sent unchanged as duration_i; stays 0 unless set.
     */
    var duration: Int = 0
    var websiteUrl: String? = null
    var cms: String? = null

    enum class AnalyticsType {
        Live,
        NearLive,
        Vod,
        Unknown
    }
}
