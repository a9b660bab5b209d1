/*
 * Callbacks an ad integration uses to report progress to the player: ad group start and finish,
 * each ad's start, finish and position, all ads finished, and stream resumption.
 */
package co.selrania.android.medi.videoplayer.core.interfaces

import co.selrania.android.medi.videoplayer.core.data.ad.MedialaanPlayerAd
import co.selrania.android.medi.videoplayer.core.data.ad.MedialaanPlayerAdGroup

interface MedialaanPlayerAdEventListener {
    fun onResumeStream()
    fun onAdGroupStart(adGroup: MedialaanPlayerAdGroup)
    fun onAdGroupFinish(adGroup: MedialaanPlayerAdGroup)
    fun onAdStarted(ad: MedialaanPlayerAd)
    fun onAdFinished(ad: MedialaanPlayerAd)
    fun onAdPositionChanged(ad: MedialaanPlayerAd)
    fun onAllAdsFinished()
}
