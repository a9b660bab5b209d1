/*
 * Holds per-item metadata that the Firebase analytics service finds on the current player item.
 * Non-null strings become event parameters, and type and origin become lowercase labels, with
 * Unknown adding none.
 */
package co.selrania.android.medi.tv.video.analytics.firebase

import co.selrania.android.medi.videoplayer.core.analytics.MedialaanPlayerAnalyticsConfig

class FirebaseAnalyticsConfig : MedialaanPlayerAnalyticsConfig {

    var videoId: String? = null
    var itemId: String? = null
    var itemTitle: String? = null
    var programId: String? = null
    var programTitle: String? = null
    var programParentSeriesOid: String? = null
    var seasonId: String? = null
    var episodeId: String? = null
    var channel: String? = null
    /**
     * Always sent, as the text "true" or "false".
     */
    var loginRequired: Boolean = false

    @Deprecated(message = "Use 'origin' instead")
    var type: Type? = null
    var origin: Origin? = null

    @Deprecated(message = "Use 'origin' instead")
    enum class Type(val idx: Int) {
        /**
         * The service picks the video_type label by constant, not by idx.
         */
        Unknown(0),
        Short(1),
        Long(2),
        Embed(3),
        Recipe(10),
        Tip(11),
        Blog(12),
    }

    enum class Origin {Unknown, Drupal, Vod, StreamLive, NearLive}
}
