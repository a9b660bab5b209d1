/*
 * Represents one live broadcast of a channel as a playable item. It turns a stream-live answer
 * into provider sets and serves metadata for analytics, duration and thumbnail from the EPG
 * repository. When playback ends it builds the next item. The constructor injects dependencies and
 * checks the HTTP client. requestProviders fetches and filters the stream JSON on an IO thread,
 * then hands the URLs to handleUrls, which records streamEpgId and re-resolves epgItem.
 * requestFollowUpItem reads that id to choose the next broadcast and passes it on as
 * excludedEpgId, so the new item's stream request skips the broadcast already played.
 */
package co.selrania.android.medi.tv.video

import android.content.Context

import co.selrania.android.medi.tv.core.TvDaggerAppController
import co.selrania.android.medi.tv.epg.v3.EpgV3Item
import co.selrania.android.medi.tv.epg.v3.EpgV3LiveApiResponse
import co.selrania.android.medi.tv.epg.v3.EpgV3Repository
import co.selrania.android.medi.tv.model.api.service.EpgService
import co.selrania.android.medi.tv.video.analytics.cim.CimAnalyticsConfig
import co.selrania.android.medi.tv.video.analytics.firebase.FirebaseAnalyticsConfig
import co.selrania.android.medi.tv.video.analytics.gigya.GigyaAnalyticsConfig
import co.selrania.android.medi.tv.video.analytics.google.GoogleAnalyticsConfig
import co.selrania.android.medi.videoplayer.core.analytics.MedialaanPlayerAnalyticsConfig
import co.selrania.android.medi.videoplayer.core.data.MedialaanPlayerAccount
import co.selrania.android.medi.videoplayer.core.data.MedialaanProviderSet
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerItem
import co.selrania.android.medi.videoplayer.player.MedialaanPlayer
import co.selrania.android.medi.videoplayer.provider.MedialaanPlayerDefaultProvider
import co.selrania.android.medi.videoplayer.provider.epg.MedialaanVelnodexProvider
import co.selrania.android.medi.videoplayer.provider.epg.VelnodexDrmProvider
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService

import java.net.URLEncoder
import java.util.ArrayList
import java.util.Locale

import javax.inject.Inject
import javax.inject.Named

import okhttp3.CookieJar
import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

import retrofit2.Retrofit

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * broadcastId may be the literal "current", which means whatever is on air for channelId.
 * startTime becomes startPosition and is 0 when omitted.
 */
class EpgPlayerItem(
        context: Context,
        broadcastId: String,
        channelId: String,
        /** Optional ID if there was a previous EpgPlayerItem before, this should be defined. */
        var excludedEpgId: String? = null,
        startTime: Int? = null
) : MedialaanPlayerItem {

    /**
     * The injected fields are filled by the app controller in init, so they must not be read
     * before construction finishes.
     */
    @Inject lateinit var epgRepository: EpgV3Repository

    @Inject lateinit var okHttpClient: OkHttpClient

    /**
     * Only the base URL of this Retrofit instance is used, to build the raw stream request in
     * requestProviders.
     */
    @Inject @field:Named("stream-live.medialaan") lateinit var streamLiveRetrofit: Retrofit

    @Inject lateinit var epgApiService: EpgService

    val broadcastId: String

    val channelId: String

    /**
     * When set, requestProviders hands this list to the callback at once and then clears it before
     * fetching again.
     */
    var cachedProviders: List<MedialaanProviderSet>? = null

    // The broadcast id the stream answer named for this item, also when broadcastId is "current"
    private var streamEpgId: String? = null

    /**
     * Follow-up items are created with 1. Any value above zero makes the analytics origin
     * NearLive, and the value is passed to each stream provider.
     */
    override var startPosition: Int = startTime ?: 0

    init {
        this.broadcastId = broadcastId
        this.channelId = channelId
        (context.applicationContext as TvDaggerAppController).inject(this)

        // The client is lateinit and injected, so this check can only run after inject. A client
        // without a cookie jar is rejected with IllegalArgumentException.
        if (okHttpClient.cookieJar() == CookieJar.NO_COOKIES) {
            throw IllegalArgumentException("The OkHttpClient must be non-null and should have a valid Cookie Jar.")
        }
    }

    // Looked up again on every access until a non-null item has been found
    var epgItem: EpgV3Item? = null
        get() {
            if (field == null) {
                // "current" cannot be looked up as an id, so the on-air item of the channel is
                // used instead.
                field = if (broadcastId != "current") {
                    epgRepository.select(broadcastId)

                } else {
                    epgRepository.getOnAirItem(channelId)
                }
            }
            return field
        }
        private set

    /**
     * Built once on first access, so it holds whatever epgItem resolved at that moment. If the
     * item is still null, ids and titles stay null and durations are 0. Durations are divided by
     * 1000, so 1800000 becomes 1800.
     */
    override val analyticsConfig: List<MedialaanPlayerAnalyticsConfig> by lazy {
        listOf(
                CimAnalyticsConfig().apply {
                    id = epgItem?.id
                    title = epgItem?.episodeTitle
                    duration = epgItem?.let { (it.duration / 1000).toInt() } ?: 0
                    programTitle = epgItem?.program?.get()?.title
                    sourceType = "vid.tvi.live.free"
                    contentType = "ce/tv"
                    websiteUrl = "http://tv.example/live"
                },
                GoogleAnalyticsConfig().apply {
                    customDimension = null
                    label = "${epgItem?.program?.get()?.title} - ${epgItem?.episodeTitle}".toLowerCase(Locale.ENGLISH)
                },
                GigyaAnalyticsConfig().apply {
                    id = epgItem?.id
                    channel = epgItem?.channel
                    analyticsType = GigyaAnalyticsConfig.AnalyticsType.Live
                    episodeId = epgItem?.episodeId
                    programTitle = epgItem?.program?.get()?.title
                    duration = epgItem?.let { (it.duration / 1000).toInt() } ?: 0
                    websiteUrl = "http://tv.example/live"
                    cms = "elemental"
                },
                FirebaseAnalyticsConfig().apply {
                    itemId = epgItem?.id
                    itemTitle = epgItem?.episodeTitle
                    videoId = epgItem?.id
                    // Reads startPosition at first access, so items made by requestFollowUpItem
                    // report NearLive.
                    origin = if (startPosition > 0) FirebaseAnalyticsConfig.Origin.NearLive else FirebaseAnalyticsConfig.Origin.StreamLive
                    channel = epgItem?.channel
                    seasonId = epgItem?.seasonId
                    episodeId = epgItem?.episodeId
                    programId = epgItem?.program_id
                    programTitle = epgItem?.program?.get()?.title
                    programParentSeriesOid = epgItem?.program?.get()?.singleParentSeriesOid
                    loginRequired = true
                }
        )
    }

    override val blackout: Int?
        get() {
            return epgItem?.blackoutDuration
        }

    override val thumbnailURL: String?
        get() {
            return epgItem?.episodeImages?.getUrl(320)
        }

    override val duration: Int
        get() {
            val item = epgItem
            // Accurate bounds win only when both are positive: start 1000000 and stop 4600000 give
            // 3600. Otherwise the plain duration divided by 1000 is used, or 0 without an item.
            return if (item != null && item.accurateStartMillis > 0L && item.accurateStopMillis > 0L) {
                ((item.accurateStopMillis - item.accurateStartMillis) / 1000L).toInt()

            } else {
                (epgItem?.let { (it.duration / 1000).toInt() } ?: 0)
            }
        }

    override val canSeek: Boolean
        get() {
            return true
        }

    override val requiresAccount: Boolean
        get() {
            return true
        }

    /**
     * The callback always gets a list, possibly empty, and the network path answers on an
     * IO-scheduler thread.
     */
    override fun requestProviders(context: Context, account: MedialaanPlayerAccount?, callback: (List<MedialaanProviderSet>) -> Unit) {
        if (cachedProviders != null) {
            callback.invoke(cachedProviders!!)
        }

        // Cleared so that this request starts from a fresh stream answer.
        cachedProviders = null

        // Without an account there is no token for the request, so an empty list is returned right
        // away.
        if (account != null) {
            // The URL joins channelId and broadcastId, which may be "current". The token is
            // URL-encoded as UTF-8.
            Observable.just(Request.Builder()
                    .url(streamLiveRetrofit.baseUrl().toString()
                            + "stream-live/v1/channels/"
                            + channelId
                            + "/broadcasts/"
                            + broadcastId
                            + "/video?access_token="
                            + URLEncoder.encode(account.medialaanToken, "utf-8"))
                    .build())
                    .observeOn(Schedulers.io())
                    .map { okHttpClient.newCall(it).execute() }
                    .map { it.body()?.string()?.let { body -> JSONObject(body) } }
                    .filter {
                        // Drops answers that lack a broadcast id or name the excluded one. The
                        // source emits a single request, so a dropped answer makes first() fail
                        // and ends in onError.
                        val epgId = it?.optJsonObjectByPath("response/broadcast")?.optString("id", null)
                        epgId != null && epgId != excludedEpgId
                    }
                    .first()
                    .subscribe(object : Subscriber<JSONObject>() {
                        override fun onCompleted() {

                        }

                        // Covers network and JSON failures as well as a filtered-out answer. Each
                        // of these gives an empty list and is logged.
                        override fun onError(e: Throwable?) {
                            callback.invoke(emptyList())
                            ServiceProvider.get(LoggingService::class.java).log(e)
                        }

                        override fun onNext(json: JSONObject) {
                            val epgId = json.optJsonObjectByPath("response/broadcast")?.optString("id", null)
                            val licenseUrl = json.optJsonObjectByPath("response/drm/format/hls-aes")?.optString("licenseServerUrl", null)

                            // Two alternative stream URLs. Providers are built only if at least
                            // one is non-empty.
                            val daiUrl = json.optJsonObjectByPath("response/url")?.optString("hls-dai-aes-vmap", null)
                            val limitedDaiUrl = json.optJsonObjectByPath("response/url")?.optString("hls-aes-linear", null)

                            if (daiUrl.isNullOrEmpty() && limitedDaiUrl.isNullOrEmpty()) {
                                callback.invoke(emptyList())
                                return
                            }

                            // Both providers need the license URL for DRM, so without it no
                            // provider is offered.
                            if (!licenseUrl.isNullOrEmpty()) {
                                handleUrls(epgId, licenseUrl!!, daiUrl, limitedDaiUrl, callback)

                            } else {
                                callback.invoke(emptyList())
                            }
                        }
                    })

        } else {
            callback.invoke(emptyList())
        }
    }

    /**
     * Both provider sets share one DRM handler built from the license URL. The set for velnodexUrl
     * goes first when both URLs exist.
     */
    private fun handleUrls(epgId: String?, licenseUrl: String, velnodexUrl: String?, linearUrl: String?, callback: (List<MedialaanProviderSet>) -> Unit) {
        val velnodexDrmHandler = VelnodexDrmProvider(licenseUrl, okHttpClient)

        val list = ArrayList<MedialaanProviderSet>()

        if (!velnodexUrl.isNullOrEmpty()) {
            val velnoDexProvider = MedialaanVelnodexProvider(velnodexUrl, startPosition)
            list.add(MedialaanProviderSet(velnoDexProvider, velnoDexProvider, velnodexDrmHandler))
        }

        if (!linearUrl.isNullOrEmpty()) {
            val streamLiveProvider = MedialaanPlayerDefaultProvider(linearUrl, startPosition)
            list.add(MedialaanProviderSet(streamLiveProvider, drmProvider = velnodexDrmHandler))
        }

        // Saved so requestFollowUpItem can tell which broadcast actually played, even when
        // broadcastId is "current".
        streamEpgId = epgId

        // Re-resolves metadata for the streamed broadcast. A null id leaves the field null, so the
        // getter falls back to its own lookup.
        this.epgItem = if (epgId != null) {
            epgRepository.select(epgId)

        } else {
            null
        }

        callback.invoke(list)
    }

    /**
     * Returns true only when this item is first in the player's list, and only then is the
     * callback called, on the main thread. indexOf relies on equals, so any item with the same
     * broadcastId counts.
     */
    override fun requestFollowUpItem(context: Context, medialaanPlayer: MedialaanPlayer, account: MedialaanPlayerAccount?, callback: (MedialaanPlayerItem?) -> Unit): Boolean {
        val requestRefresh = medialaanPlayer.playerItems.indexOf(this) == 0

        if (requestRefresh) {
            // The live EPG answer for the channel gives the broadcast on air now and the next one.
            epgApiService.getLiveEpg("apikey=${VideoConfig.MEDIALAAN_API_KEY}", channelId)
                    .map {
                        it.body()
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<EpgV3LiveApiResponse>() {
                        override fun onNext(item: EpgV3LiveApiResponse?) {
                            // We need to have a 'current' program now, so check if it's the one we have previously stored,
                            // if so we check which program should be accessible too.
                            val previousBroadcastId = streamEpgId ?: epgItem?.id ?: broadcastId
                            // If the live broadcast is the one just played, the next one is
                            // chosen: previous A, live A, next B gives B. If live is C, it gives
                            // C.
                            val newCurrentBroadcastId = if (item?.response?.channel?.live?.id == previousBroadcastId) {
                                item?.response?.channel?.next?.id

                            } else {
                                item?.response?.channel?.live?.id
                            }

                            // The new item carries the previous id as excludedEpgId, so its stream
                            // request rejects a stale answer that still names that broadcast.
                            if (newCurrentBroadcastId != null) {
                                // Load new item
                                val requestedItem = EpgPlayerItem(context, newCurrentBroadcastId, channelId, previousBroadcastId, startTime = 1)
                                callback.invoke(requestedItem)

                            } else {
                                callback.invoke(null)
                            }
                        }

                        override fun onCompleted() {

                        }

                        // A failed EPG call means no follow-up item, and the error is logged.
                        override fun onError(e: Throwable?) {
                            callback.invoke(null)
                            ServiceProvider.get(LoggingService::class.java).log(e)
                        }
                    })
        }

        return requestRefresh
    }

    /**
     * Walks a slash-separated path of nested objects. Any missing or non-object step makes the
     * result null, so "response/drm/format/hls-aes" needs all four levels.
     */
    fun JSONObject.optJsonObjectByPath(path: String): JSONObject? {
        var currentObj: JSONObject? = this
        val properties = path.split("/")
        for (property in properties) {
            currentObj = currentObj?.optJSONObject(property)
        }
        return currentObj
    }

    /**
     * Items compare by broadcastId alone, and comparing with null gives false.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is EpgPlayerItem?) {
            return false
        }

        return other?.broadcastId == broadcastId
    }
}
