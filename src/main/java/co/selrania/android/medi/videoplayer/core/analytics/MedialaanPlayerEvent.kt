/*
 * Lists every player event that analytics services can receive. GoogleAnalyticsService maps only
 * some of them, such as play, pause, seek, fullscreen and single-ad events, and ignores the rest.
 */
package co.selrania.android.medi.videoplayer.core.analytics

enum class MedialaanPlayerEvent {
    AdGroupStarted,
    AdGroupCompleted,
    AdStarted,
    AdClicked,
    AdCompleted,
    BumperStarted,
    BumperCompleted,
    Play,
    Playing,
    Paused,
    Resume,
    Viewed10pct,
    Viewed25pct,
    Viewed50pct,
    Viewed75pct,
    Viewed90pct,
    Completed,
    Finished,
    EnterFullScreen,
    ExitFullScreen,
    WillSeek,
    DidSeek,
    PreviousVideo,
    NextVideo,
    VolumeChanged,
    SizeChanged,
    VideoPlayerCreated,
    VideoPlayerClosed,
    VideoPlayerWillContinueLive,
    BufferingStart,
    BufferingEnd
}
