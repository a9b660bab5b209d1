/*
 * Turns a stored article into a playable video item: it picks the stream URL, attaches an ad
 * provider with its pre-, mid- and post-roll slots, and adds DRM when the stream calls for it.
 * Longform articles fetch their stream data from a service that needs the viewer's access token,
 * and shortform articles use the URL stored on the article. requestProviders is the entry point,
 * and it reports through the callback with one provider set or with an empty list when no stream
 * is found. The services are injected in init, so they are ready before any provider request. The
 * analytics settings for each tracker are built once from the same article.
 */
package co.selrania.android.medi.tv.video

import android.content.Context
import android.text.TextUtils
import co.selrania.android.medi.core.gigya.GigyaApiManager
import co.selrania.android.medi.tv.core.TvDaggerAppController
import co.selrania.android.medi.tv.model.api.pojo.ApiLongformVideo
import co.selrania.android.medi.tv.model.api.service.LongformArticleService
import co.selrania.android.medi.tv.model.database.entity.Article
import co.selrania.android.medi.tv.video.analytics.cim.CimAnalyticsConfig
import co.selrania.android.medi.tv.video.analytics.firebase.FirebaseAnalyticsConfig
import co.selrania.android.medi.tv.video.analytics.gigya.GigyaAnalyticsConfig
import co.selrania.android.medi.tv.video.analytics.google.GoogleAnalyticsConfig
import co.selrania.android.medi.videoplayer.core.analytics.MedialaanPlayerAnalyticsConfig
import co.selrania.android.medi.videoplayer.core.data.MedialaanPlayerAccount
import co.selrania.android.medi.videoplayer.core.data.MedialaanPlayerAccountGender
import co.selrania.android.medi.videoplayer.core.data.MedialaanProviderSet
import co.selrania.android.medi.videoplayer.core.data.ad.FWManager
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerItem
import co.selrania.android.medi.videoplayer.provider.MedialaanPlayerDefaultProvider
import co.selrania.android.medi.videoplayer.provider.freewheel.AdGroupType
import co.selrania.android.medi.videoplayer.provider.freewheel.FreewheelProviderRequestMode
import co.selrania.android.medi.videoplayer.provider.freewheel.MedialaanFreewheelProvider
import co.selrania.android.medi.videoplayer.provider.freewheel.PlayerFreewheelTemporalSlot
import co.selrania.android.medi.videoplayer.provider.vod.DrmTodayProvider
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject
import rx.Observable
import rx.Subscriber

/**
 * Player item for one article; startPosition is in the same units as the cue points and video
 * duration it is compared against, and a non-zero value changes the ad set-up in buildProviderSet.
 */
class ArticlePlayerItem(
        context: Context,
        val article: Article,
        override val startPosition: Int = 0
) : MedialaanPlayerItem {
    @Inject
    lateinit var longformArticleService: LongformArticleService

    @Inject
    lateinit var gigyaApiManager: GigyaApiManager

    /**
     * When customId is set it replaces the article id here, but equals still compares only article
     * ids.
     */
    val id: String
        get() = if(customId != null) customId as String else article.id

    override val duration: Int
        get() = article.video_duration

    /**
     * Uses the same rule as loginRequired in the Firebase analytics config below.
     */
    override val requiresAccount: Boolean
        get() = article.isLongform || article.requiresLogin

    /**
     * Takes the image entry keyed 320, or null when the article has no image.
     */
    override val thumbnailURL: String?
        get() = article.image?.get(320)

    override val blackout: Int?
        get() = null

    override val canSeek: Boolean
        get() = true

    /**
     * Built lazily, on first access only, so later changes to the article are not reflected in
     * these configs.
     */
    override val analyticsConfig: List<MedialaanPlayerAnalyticsConfig> by lazy {
        listOf(
            CimAnalyticsConfig().apply {
                id = article.id
                title = article.title
                duration = article.video_duration
                programTitle = article.program.get()?.title
                // The source type depends only on whether the article is longform.
                sourceType = if (article.isLongform) {
                    "vid.tvi.ep.vod.free"
                } else {
                    "vid.tvi.frag.vod.free"
                }
                contentType = getCimContentType()
                websiteUrl = article.url
            },
            GoogleAnalyticsConfig().apply {
                customDimension = if (article.isLongform) "long" else "short"
                label = "${article.program.get()?.title} - ${article.title}".toLowerCase(Locale.ENGLISH)
            },
            GigyaAnalyticsConfig().apply {
                id = article.id
                channel = article.channel
                analyticsType = GigyaAnalyticsConfig.AnalyticsType.Vod
                episodeId = article.episodeId
                programTitle = article.program.get()?.title
                duration = article.video_duration
                websiteUrl = article.url
                // A non-empty CMS id from the video wins; otherwise a fixed label is chosen by the
                // longform flag.
                cms = if (!article.video_videocmsId.isNullOrEmpty()) {
                    article.video_videocmsId
                } else {
                    if (article.isLongform) "vtmwatch" else "media archive"
                }
            },
            FirebaseAnalyticsConfig().apply {
                itemId = article.id
                itemTitle = article.title
                videoId = article.id
                origin = if(article.isLongform) FirebaseAnalyticsConfig.Origin.Vod else FirebaseAnalyticsConfig.Origin.Drupal
                channel = article.channel
                seasonId = article.seasonId
                episodeId = article.episodeId
                programId = article.program_id
                programTitle = article.program?.get()?.title
                programParentSeriesOid = article.program?.get()?.singleParentSeriesOid
                loginRequired = article.requiresLogin || article.isLongform
            }
        )
    }

    /**
     * Each path ends by calling the callback with either one provider set or an empty list.
     */
    override fun requestProviders(
            context: Context,
            account: MedialaanPlayerAccount?,
            callback: (List<MedialaanProviderSet>) -> Unit
    ) {
        if (article.isLongform) {
            loadLongformProviderSets(context, account, callback)
        } else {
            loadShortformProviderSets(context, account, callback)
        }
    }

    private fun loadLongformProviderSets(
        context: Context,
        account: MedialaanPlayerAccount?,
        callback: (List<MedialaanProviderSet>) -> Unit
    ) {
        // The first request uses the access token held at call time; the retry reads the token
        // again after the refresh.
        longformArticleService.getVideoData(article.id, "apikey=${VideoConfig.MEDIALAAN_API_KEY}", gigyaApiManager.getAccessToken())
                .onErrorResumeNext { _ ->
                    // Refresh the account once and retry with the new access token
                    Observable.create<Unit> { subscriber ->
                        gigyaApiManager.refreshAccountInfo { status ->
                            if (status == 0) {
                                subscriber.onNext(Unit)
                                subscriber.onCompleted()
                            } else {
                                subscriber.onError(Throwable("Access Token expired"))
                            }
                        }
                    }.flatMap { longformArticleService.getVideoData(article.id, "apikey=${VideoConfig.MEDIALAAN_API_KEY}", gigyaApiManager.getAccessToken()) }
                }
                .subscribe(object : Subscriber<ApiLongformVideo>() {
                    override fun onNext(response: ApiLongformVideo) {
                        // The dash URL is preferred when it is non-empty; otherwise the hls URL is
                        // used. With no response body the URL is null.
                        val videoUrl = response.response?.let {
                            if (it.dash != null && !TextUtils.isEmpty(it.dash.url)) {
                                it.dash.url
                            } else if (it.hls != null) {
                                it.hls.url
                            } else {
                                null
                            }
                        }

                        // DRM is only applied when the dash stream carries an asset id
                        val token = response.response?.dash?.takeIf { !TextUtils.isEmpty(it.url) }?.assetId

                        if (videoUrl == null) {
                            callback(emptyList())
                        } else {
                            // The new set copies the stream and ad providers from the built set
                            // and adds the DRM provider as its third part.
                            val providers = buildProviderSet(videoUrl, context, account)
                            val providersWithDRM = if (token != null) {
                                MedialaanProviderSet(providers.streamProvider, providers.adProvider, DrmTodayProvider(token))
                            } else {
                                providers
                            }

                            callback(listOf(providersWithDRM))
                        }
                    }

                    // The player receives an empty list before the error is logged, so playback
                    // setup is not left waiting.
                    override fun onError(e: Throwable?) {
                        callback(emptyList())
                        ServiceProvider.get(LoggingService::class.java).log(e)
                    }

                    override fun onCompleted() {

                    }
                })
    }

    /**
     * Shortform articles need no network call and never get a DRM provider.
     */
    private fun loadShortformProviderSets(
        context: Context,
        account: MedialaanPlayerAccount?,
        callback: (List<MedialaanProviderSet>) -> Unit
    ) {
        val videoUrl = article.video_url_default

        if (videoUrl == null) {
            callback(emptyList())
        } else {
            callback(listOf(buildProviderSet(videoUrl, context, account)))
        }
    }

    /**
     * Builds the stream provider and an ad provider whose targeting and slots come from the
     * article, the optional account and startPosition.
     */
    private fun buildProviderSet(videoUrl: String, context: Context, account: MedialaanPlayerAccount?): MedialaanProviderSet {
        val videoProvider = MedialaanPlayerDefaultProvider(videoUrl, startPosition)
        val server = FWManager.getServerUrl()
        val siteSection = FWManager.getSiteSection(context, VideoConfig.MAIN_BRAND_KEY, article.customSiteSectionId)
        val networkId = FWManager.getNetworkId()
        val profile = FWManager.getAdProfile()

        // A missing ad id on the article is passed as an empty string.
        val fwProvider = MedialaanFreewheelProvider(context, server, networkId, profile, siteSection, article.freewheel_id ?: "")

        // Playback that resumes mid-video switches the ad request mode to Live; this goes with the
        // missing pre-roll below.
        if (startPosition > 0) {
            fwProvider.requestMode = FreewheelProviderRequestMode.Live
        }

        // Only the exact lowercase value "sensitive" marks the video as sensitive.
        fwProvider.videoSensitive = article.freewheel_sensitivity == "sensitive"

        // Without an account no user targeting fields are set.
        account?.run {
            fwProvider.userId = uid
            fwProvider.userAge = birthday?.let {
                val now = Calendar.getInstance()
                val born = Calendar.getInstance().apply { time = it }
                // Both months come from Calendar, so the zero-based month numbering cancels out.
                // Example: born 15 June 1990, today 10 March 2024 gives 2024 - 1990 = 34, and
                // since March is before June the age becomes 33.
                val beforeBirthday = now.get(Calendar.MONTH) < born.get(Calendar.MONTH) ||
                        (now.get(Calendar.MONTH) == born.get(Calendar.MONTH) &&
                                now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))
                now.get(Calendar.YEAR) - born.get(Calendar.YEAR) - (if (beforeBirthday) 1 else 0)
            }
            fwProvider.userCity = location
            // An unknown gender leaves the targeting field null.
            fwProvider.userGender = when(gender) {
                MedialaanPlayerAccountGender.Male -> "m"
                MedialaanPlayerAccountGender.Female -> "f"
                MedialaanPlayerAccountGender.Unknown -> null
            }
        }

        // The duration must be set before the post-roll slot below, because that slot reads its
        // position from fwProvider.videoDuration.
        fwProvider.videoDuration = article.video_duration
        fwProvider.programName = article.program.get()?.title

        val temporalSlots = mutableListOf<PlayerFreewheelTemporalSlot>()

        // A pre-roll slot is added only when playback starts at the beginning.
        if (startPosition == 0) {
            temporalSlots += PlayerFreewheelTemporalSlot("Standard Pre-roll", AdGroupType.Preroll, 0)
        }

        // Non-numeric cue points are dropped, and only those strictly after startPosition are
        // kept, numbered from 1 in list order. Example: cue points ["120", "abc", "600"] with
        // startPosition 300 give one slot, "Standard Mid-roll 1", at 600.
        article.cuePoints
                ?.mapNotNull { it.toIntOrNull() }
                ?.filter { it > startPosition }
                ?.forEachIndexed { i, it -> temporalSlots += PlayerFreewheelTemporalSlot("Standard Mid-roll ${i + 1}", AdGroupType.Midroll, it) }

        // A post-roll slot is always added, at the video duration.
        temporalSlots += PlayerFreewheelTemporalSlot("Standard Post-roll", AdGroupType.Postroll, fwProvider.videoDuration)

        fwProvider.temporalSlots = temporalSlots

        return MedialaanProviderSet(videoProvider, fwProvider)
    }

    /**
     * Returns the content type code for CIM analytics. Longform is always "ce/tv". Other articles
     * get "nw" only for the program whose id matches the constant below, and can refine it by
     * category; everything else falls back to "ce/tv".
     */
    private fun getCimContentType(): String {
        if (article.isLongform) {
            return "ce/tv"
        }

        val roughCimContentType = if (TextUtils.equals(3168.toString(), article.program_id)) { // News program
            "nw"
        } else {
            null
        }

        var detailedCimContentType = roughCimContentType

        val category = article.category
        // A category refines the type only for that program; for all other programs the result
        // stays null and falls back.
        if (!TextUtils.isEmpty(roughCimContentType) && !TextUtils.isEmpty(category)) {
            // Category matching ignores case, because the category is lowercased with the English
            // locale first. Example: "Politiek" gives "nw/politic", and an unmatched category
            // keeps "nw".
            val lowerCategory = category!!.toLowerCase(Locale.ENGLISH)
            if (TextUtils.equals(lowerCategory, "politiek")) {
                detailedCimContentType = "nw/politic"
            } else if (TextUtils.equals(lowerCategory, "binnenland")) {
                detailedCimContentType = "nw/nationl"
            } else if (TextUtils.equals(lowerCategory, "buitenland")) {
                detailedCimContentType = "nw/intrnat"
            } else if (TextUtils.equals(lowerCategory, "het weer")) {
                detailedCimContentType = "nw/weather"
            } else if (TextUtils.equals(lowerCategory, "stadion")) {
                detailedCimContentType = "sp/football"
            }
        }

        // Example: a non-news shortform article has a null type here and so returns "ce/tv".
        return if (TextUtils.isEmpty(detailedCimContentType)) "ce/tv" else detailedCimContentType!!
    }

    /**
     * Two items are equal when their articles share an id, whatever their customId or
     * startPosition.
     */
    override fun equals(other: Any?): Boolean {
        return (other as? ArticlePlayerItem)?.article?.id == article.id
    }

    var customId: String? = null

    /**
     * The application context must be a TvDaggerAppController, or the cast throws. Injection fills
     * the lateinit services that the longform request path uses.
     */
    init {
        (context.applicationContext as TvDaggerAppController).inject(this)
    }
}
