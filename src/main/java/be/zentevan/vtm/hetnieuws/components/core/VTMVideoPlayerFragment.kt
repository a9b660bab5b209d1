/*
 * Wraps the library player fragment so that an article is loaded by id from the local repository
 * on the first resume and then played, with longform and login-required articles gated behind a
 * compliance check. The factory methods put the video id into the arguments bundle, onCreate
 * injects dependencies and builds the player, and onResume reads the id back to pick the article.
 * When the account is not compliant for the needed tier, a closure is stored in the top-level
 * compliantCallback and the login screen is started with request code 200. onActivityResult then
 * posts that closure to the main looper on RESULT_OK, or drops it on any other result. The view
 * hooks adjust padding and header visibility on phones.
 */
package be.zentevan.vtm.hetnieuws.components.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.customtabs.CustomTabsIntent
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import be.zentevan.vtm.hetnieuws.R
import be.zentevan.vtm.hetnieuws.core.ApplicationController
import be.zentevan.vtm.hetnieuws.ui.account.LoginActivity
import be.zentevan.vtm.hetnieuws.ui.news.DetailActivity
import be.zentevan.vtm.hetnieuws.ui.video.VideoPlayerActivity

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.core.navigation.NavigationManager
import co.selrania.android.core.util.getMedialaanPlayerAccount
import co.selrania.android.medi.core.gigya.GigyaApiManager
import co.selrania.android.medi.core.gigya.Tier
import co.selrania.android.medi.core.gigya.TierContext
import co.selrania.android.medi.tv.model.database.entity.Article
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository
import co.selrania.android.medi.tv.video.ArticlePlayerItem
import co.selrania.android.medi.videoplayer.core.data.ad.MedialaanPlayerAd
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerItem
import co.selrania.android.medi.videoplayer.player.MedialaanPlayer
import co.selrania.android.medi.videoplayer.view.MedialaanPlayerFragment

import javax.inject.Inject

import okhttp3.OkHttpClient

// Playback to start once the login screen returns successfully.
var compliantCallback: (() -> Unit)? = null

class VTMVideoPlayerFragment : MedialaanPlayerFragment() {

    @Inject
    lateinit var articleRepository: ArticleRepository

    @Inject
    lateinit var gigyaApiManager: GigyaApiManager

    @Inject
    lateinit var navigationManager: NavigationManager

    @Inject
    lateinit var okHttpClient: OkHttpClient

    /**
     * Cleared by the first onResume that finds a video id, a player and no current item. Later
     * resumes in that state take the finish branch instead of loading the article again.
     */
    private var isFirstLaunch = true

    companion object {
        val ARGUMENTS_VIDEO_TYPE = "ARGUMENTS_VIDEO_TYPE"
        val ARGUMENTS_VIDEO_ID = "ARGUMENTS_VIDEO_ID"

        /**
         * Passes only the article's id, so the Article object is not kept, and onResume reloads it
         * from the repository.
         */
        fun getInstance(context: Context, video: Article, autoPlay: Boolean): VTMVideoPlayerFragment {
            val instance = VTMVideoPlayerFragment()
            configureNewFragment(context, video.id, autoPlay, instance)

            return instance
        }

        fun getInstance(context: Context, videoId: String, autoPlay: Boolean): VTMVideoPlayerFragment {
            val instance = VTMVideoPlayerFragment()
            configureNewFragment(context, videoId, autoPlay, instance)
            return instance
        }

        /**
         * Replaces any existing arguments with a bundle that holds only the video id. The
         * immersive flag comes from the given context's landscape resource, and onResume sets it
         * again from the fragment's own resources.
         */
        protected fun configureNewFragment(context: Context, videoId: String, autoPlay: Boolean, instance: VTMVideoPlayerFragment) {
            val args = Bundle()
            args.putString(VTMVideoPlayerFragment.ARGUMENTS_VIDEO_ID, videoId)
            instance.setArguments(args)
            instance.immersiveOnFullscreen = context.getResources().getBoolean(R.bool.isLandscape)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come before the player is built below, which reads okHttpClient and
        // gigyaApiManager; reading those lateinit fields earlier would throw.
        ApplicationController.from(context!!).inject(this)

        // Inside the dedicated player activity, the fragment instance and its player are retained
        // when the activity is recreated.
        if (activity is VideoPlayerActivity) {
            setRetainInstance(true)
        }

        // The player is built only when the parent has none yet, and it starts with an empty item
        // list; playItemsInternal adds items later.
        if (medialaanPlayer == null) {
            val player = MedialaanPlayer(context!!, okHttpClient, ArrayList<MedialaanPlayerItem>())
            player.account = gigyaApiManager.getMedialaanPlayerAccount()
            player.activity = activity
            medialaanPlayer = player
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating through a themed clone of the inflater makes the layout use the red accent
        // style, whatever theme the host activity has.
        return inflater.cloneInContext(ContextThemeWrapper(activity, R.style.AppTheme_Base_Accent_Red))
                .inflate(R.layout.lib_video_basicplayer, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val openUrl = view.findViewById<Button>(R.id.lib_video_ad_btn_click)
        openUrl.setGravity(Gravity.CENTER)

        // Only on phones inside DetailActivity, the first child of the ad controls container gets
        // 48dp of left padding and 12dp of top padding, and its right and bottom padding are set
        // to zero.
        if (activity is DetailActivity && resources.getBoolean(R.bool.isPhone)) {
            val controlsOverlay = view.findViewById<View>(R.id.lib_video_ad_controls_container) as ViewGroup
            val toggleSoundBtn = controlsOverlay.getChildAt(0)
            toggleSoundBtn.setPadding(ScreenUtils.dp2px(context!!, 48f).toInt(), ScreenUtils.dp2px(context!!, 12f).toInt(), 0, 0)
        }
    }
    override fun toggleControlsOverlay() {
        super.toggleControlsOverlay()

        val view = this.view
        // The header is searched for from the fragment view's parent, so it must sit under that
        // container. On non-phones, or while the view is detached, nothing changes. The header is
        // visible while the controls are shown and GONE otherwise.
        if (view != null && view.parent != null && view.getResources().getBoolean(R.bool.isPhone)) {
            val videoPlayerView = view.parent as View
            val videoDetailHeader = videoPlayerView.findViewById<View>(R.id.detail_header_container)
            if (videoDetailHeader != null) {
                if (isControlsOverlayShown()) {
                    videoDetailHeader.visibility = View.VISIBLE
                } else {
                    videoDetailHeader.visibility = View.GONE
                }
            }
        }
    }

    override fun onAdClicked(ad: MedialaanPlayerAd) {
        val clickThroughUrl = ad.clickThroughUrl
        // A null or empty click-through URL, or a detached fragment, makes the click do nothing.
        if (!TextUtils.isEmpty(clickThroughUrl) && context != null) {
            val customTabsIntent = CustomTabsIntent.Builder()
                    .setToolbarColor(resources.getColor(R.color.color_primary))
                    .build()
            customTabsIntent.launchUrl(context!!, Uri.parse(clickThroughUrl))
        }
    }
    override fun onResume() {
        super.onResume()

        // Reads the id that configureNewFragment stored; arguments!! throws if the fragment has no
        // arguments bundle.
        val videoId = arguments!!.getString(VTMVideoPlayerFragment.ARGUMENTS_VIDEO_ID)
        // Once an item is current, a resume does nothing here and only refreshes the fullscreen
        // flag below.
        if (videoId != null&& medialaanPlayer != null && medialaanPlayer!!.currentPlayerItem == null) {
            // Only the first resume loads the article. A later resume with still no current item
            // and no pending playback finishes the host activity.
            if (isFirstLaunch) {
                isFirstLaunch = false
                // A missing article leaves the player empty. Because isFirstLaunch is already
                // false, a later resume with no pending callback then finishes the activity.
                val article = articleRepository.select(videoId)
                if (article != null) {
                    var playItemTier: Tier? = null
                    // Longform is checked before requiresLogin, so a longform article always needs
                    // the VOD tier, even when requiresLogin is false.
                    if (article.isLongform) {
                        playItemTier = TierContext.VOD.tier
                    } else if (article.requiresLogin) {
                        // Finds the tier whose tier equals requiresTier. If none matches,
                        // playItemTier stays null and the article plays without a compliance
                        // check.
                        for ((level, gigyaTier) in Tier.values().withIndex()) {
                            if (gigyaTier.tier == article.requiresTier) {
                                playItemTier = Tier.values().get(level)
                                break
                            }
                        }
                    }
                    if (playItemTier != null) {
                        if (!gigyaApiManager.isCompliant(playItemTier)) {
                            // The closure captures this article so that the same article plays
                            // after login. Because the variable is top-level, only one pending
                            // playback exists at a time, and a newer one overwrites it.
                            compliantCallback = { playItemsInternal(article) }
                            onSignInRequired(ArticlePlayerItem(activity!!, article))
                        } else {
                            playItemsInternal(article)
                        }
                    } else {
                        playItemsInternal(article)
                    }
                }
            }
            else if (compliantCallback == null)
            {
                activity?.finish()
            }
        }

        // Reread on every resume so that a change in the landscape resource, such as after
        // rotation, is picked up.
        immersiveOnFullscreen = resources.getBoolean(R.bool.isLandscape)
    }

    /**
     * The account is refreshed before the item is added, so the player uses the login that just
     * completed. When the context is null, nothing plays.
     */
    private fun playItemsInternal(video: Article) {
        if (context != null) {
            val playerItem = ArticlePlayerItem(context!!, video, 0)
            medialaanPlayer!!.account = gigyaApiManager.getMedialaanPlayerAccount()
            medialaanPlayer!!.addPlayerItem(playerItem)
            medialaanPlayer!!.playItem(0)
        }
    }
    /**
     * Request code 200 links the result to onActivityResult. The login screen always gets the VOD
     * tier context, whatever tier the article required.
     */
    override fun onSignInRequired(playerItem: MedialaanPlayerItem) {
        val loginIntent = Intent(activity, LoginActivity::class.java)
        loginIntent.putExtra("action", "login")
        loginIntent.putExtra("tierContext", TierContext.VOD.name)
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivityForResult(loginIntent, 200)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The callback runs on a later main-thread message rather than inside onActivityResult,
        // and it is cleared afterwards so it plays at most once.
        if (requestCode == 200) {
            // On any other result the callback is cleared.
            if (resultCode == Activity.RESULT_OK) {
                Handler(Looper.getMainLooper()).post(Runnable {
                    compliantCallback?.invoke()
                    compliantCallback = null
                })
            } else {
                compliantCallback = null
            }
        }
    }
}
