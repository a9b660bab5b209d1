package co.selrania.android.medi.videoplayer.core.interfaces

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import co.selrania.android.medi.videoplayer.core.data.MedialaanPlayerAccount
import co.selrania.android.medi.videoplayer.core.data.ad.MedialaanPlayerAd
import co.selrania.android.medi.videoplayer.core.data.ad.MedialaanPlayerAdGroup
import co.selrania.android.medi.videoplayer.core.exception.MedialaanPlayerError

/**
 * Contract for an ad integration. For onStreamLoaded, onStreamPlaybackFinished and
 * onStreamPlaybackPositionChanged, returning false means the application resumes the stream and
 * the provider does not. adGroups, currentAdGroup and currentAd are nullable, so callers
 * must cope with a provider that has no ads or none playing. requestAdvertisements reports only
 * through its callback, and error may be null.
 */
interface MedialaanPlayerAdProvider {
    /**
     * Allows debugging information about the set ad provider
     */
    fun getAdProviderDebugInformation():String? {
        // Optional override. Null means the provider offers no debug information.
        return null
    }

    /**
     * Allows name about the set ad provider
     */
    fun getAdProviderName():String? {
        // Optional, like the debug information. Null means no name, unlike the stream and DRM
        // providers, whose names are mandatory.
        return null
    }

    /**
     * Activity that the ads will run in
     */
    var activity:Activity?

    /**
     * Hooks our player eventListener up to the adProvider to notify of relevant events
     */
    var eventListener: MedialaanPlayerAdEventListener?

    /**
     * All available ads provided by the ad provider
     */
    var adGroups:List<MedialaanPlayerAdGroup>?

    /**
     * The current ad group that is playing
     */
    val currentAdGroup:MedialaanPlayerAdGroup?

    /**
     * The current ad that is playing
     */
    val currentAd: MedialaanPlayerAd?

    /**
     * Use this callback to notify your advertisements code that the stream has loaded
     * Make sure to only resume if this method returns true. If this method returns false,
     * then the application is handling the resumption of the stream and the ad provider isn't.
     */
    fun onStreamLoaded():Boolean

    /**
     * Use this callback to notify your advertisements code that the stream has started playing
     */
    fun onStreamPlaying()

    /**
     * Use this callback to notify your advertisements code that the stream has been paused
     */
    fun onStreamPaused()

    /**
     * Use this callback to notify your advertisements code that the stream has finished playing
     * Make sure to only resume if this method returns true. If this method returns false,
     * then the application is handling the resumption of the stream and the ad provider isn't.
     */
    fun onStreamPlaybackFinished():Boolean

    /**
     * Use this callback to notify your advertisements code that the stream's playback has changed
     * Make sure to only resume if this method returns true. If this method returns false,
     * then the application is handling the resumption of the stream and the ad provider isn't.
     */
    fun onStreamPlaybackPositionChanged(position:Int):Boolean

    /**
     * The function you should override to set up your advertisements. This requires the account for authorization,
     * the player instance for control and a callback to return the result of the operation with potential error.
     */
    fun requestAdvertisements(account: MedialaanPlayerAccount?, player: MedialaanVideoPlayer, callback: (success:Boolean, error: MedialaanPlayerError?) -> Unit)

    /**
     * Called when ads need to get paused because of a change in the player
     */
    fun pauseAdvertisements()

    /**
     * Called when ads need to get resumed after a pause because of a change with the player
     */
    fun resumeAdvertisements():Boolean

    /**
     * Called when ads should stop playing
     */
    fun stopAdvertisements()

    /**
     * Called in order to find the ad container that is able to run the ads media.
     */
    fun setAdContainer(activity: Activity, container:FrameLayout):View?
}
