/*
 * Describes an asset by URL, with start position 0, autoplay on and Auto content type unless given
 * otherwise.
 */
package co.selrania.android.medi.videoplayer.core.data

data class MedialaanPlayerAsset(
    var assetUrl: String,
    var startPosition: Int = 0,
    var autoPlay: Boolean = true,
    var contentType: ContentType = ContentType.Auto,
) {
    enum class ContentType {
        Auto,
        MP4,
        HLS,
        Dash,
        SmoothStreaming,
    }
}
