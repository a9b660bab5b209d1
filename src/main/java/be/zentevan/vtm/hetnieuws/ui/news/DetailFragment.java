/*
 * Shows one news article: a header image or inline video player, the title, the date, an HTML body
 * in a WebView, related articles, and toolbar bookmark and share actions. onCreate resolves the
 * article, onCreateView binds views and loads the header image, onViewCreated builds the menu and
 * adapts the layout, and onResume calls startLoaderTask, which fills the WebView and adds the
 * related list. On phones in portrait, scrolling drives onScrollChanged. The fullscreen callbacks,
 * the WebView's custom view and handleOnBackPressed share mIsFullscreen and the fullscreen
 * containers.
 */
package be.zentevan.vtm.hetnieuws.ui.news;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.BoolRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.BaseFragment;
import be.zentevan.vtm.hetnieuws.components.core.TransitionHelper;
import be.zentevan.vtm.hetnieuws.components.core.VTMVideoPlayerFragment;
import be.zentevan.vtm.hetnieuws.components.core.WebviewActivity;
import be.zentevan.vtm.hetnieuws.core.ApplicationController;
import be.zentevan.vtm.hetnieuws.core.analytics.VtmAnalyticsHelper;
import be.zentevan.vtm.hetnieuws.core.entity.BookmarkItem;
import be.zentevan.vtm.hetnieuws.core.model.ArticleHelper;
import be.zentevan.vtm.hetnieuws.core.repository.BookmarkItemRepository;
import be.zentevan.vtm.hetnieuws.framework.anim.MarginAnimation;
import be.zentevan.vtm.hetnieuws.framework.anim.ResizeAnimation;
import be.zentevan.vtm.hetnieuws.framework.data.DatabaseManager;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;
import co.selrania.android.medi.tv.model.service.UsageService;
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerItem;
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerViewListener;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;
import co.selrania.android.ui.widget.NoveFrameLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

public class DetailFragment extends BaseFragment implements ViewTreeObserver.OnScrollChangedListener, MedialaanPlayerViewListener, Toolbar.OnMenuItemClickListener {

    /**
     * Passed to the related list as its maximum item count.
     */
    private static final int MAX_RELATED_ITEMS = 6;
    /**
     * Milliseconds. Used for the deferred startLoaderTask, the header image delay, the underline
     * invalidation and the resize and margin animations.
     */
    public static final int TRANSITION_DURATION = 500;
    /**
     * Argument key for the article id. onCreate reads it when no Article object was handed over.
     */
    private static final String EXTRA_NEWS_ID = "detailActivity.news_id";

    @InjectView(R.id.detail_header) ViewGroup mHeader;
    @InjectView(R.id.detail_thumb) ImageView mImgHeader;
    @InjectView(R.id.detail_toolbar_thumb) @Optional ImageView mImgToolbarThumb;
    @InjectView(R.id.fullscreenContentContainer) @Optional NoveFrameLayout mFullscreenContentContainer;
    @InjectView(R.id.fullscreenContentParentContainer) @Optional FrameLayout mFullscreenContentParentContainer;
    @InjectView(R.id.detail_title) @Optional TextView mTxtTitle;
    @InjectView(R.id.detail_scroll) ScrollView mScrollView;
    @InjectView(R.id.detail_webview) WebView mWebView;
    @InjectView(R.id.detail_play_video_button) ImageButton mBtnPlay;
    @InjectView(R.id.txtDateTime) TextView mTxtDateTime;
    @InjectView(R.id.detail_scroll_space) @Optional View mDetailScrollSpace;
    @InjectView(R.id.redUnderlineView) @Optional View mRedUnderlineView;
    @InjectView(R.id.detail_related) @Optional FrameLayout mLayoutRelated;
    @InjectView(R.id.toolbar_title) @Optional TextView mToolbarTitle;
    /**
     * Filled by the ApplicationController injection in onCreate and null before that.
     */
    @Inject UsageService mUsageService;
    @Inject ArticleRepository mArticleRepository;
    protected @InjectView(R.id.toolbar) Toolbar mToolbar;

    /**
     * The displayed article. newInstance(Article) sets it directly, otherwise onCreate looks it up
     * by id, and it stays null when that lookup finds nothing.
     */
    private Article mItem;
    /**
     * Toolbar bookmark item whose icon reflects mIsBookmarked. It is null until createOptionsMenu
     * finds it.
     */
    private MenuItem mBookmarkItem;
    /**
     * Cached bookmark state. It is refreshed only when updateBookmarkMenuItem is called with
     * requery true.
     */
    private boolean mIsBookmarked;
    private BookmarkItemRepository mBookmarkRepository;
    /**
     * Created lazily by getRelatedArticlesFragment, reused by later calls, and cleared in
     * onDestroyView.
     */
    private RelatedArticlesFragment mRelatedFragment;
    /**
     * Last scroll offset of mScrollView, clamped at 0 by the scroll listener and read by
     * onScrollChanged.
     */
    private int mScrollY;
    /**
     * WebView zoom factor reported through onScaleChanged. It starts at 0, so resizeWebview
     * computes a height of 0 and changes nothing until a scale arrives.
     */
    private float mWebviewScale;
    /**
     * Whether the toolbar thumbnail is faded in. It lets onScrollChanged animate only when the
     * collapsed state actually flips.
     */
    private boolean mThumbIsVisible;
    /**
     * The player in the header container. While it is set, onScrollChanged treats the scroll as 0,
     * so the header stays at full height.
     */
    private VTMVideoPlayerFragment mPlayerFragment;
    private boolean mIsFullscreen;
    /**
     * Phone header height, computed in onViewCreated as screen width times 9/16.
     */
    public int mHeaderHeight;
    /**
     * True when the header used the transition drawable as its placeholder. A failed load then
     * keeps that image instead of showing the error drawable.
     */
    private boolean mHadPlaceholder;
    /**
     * Time of the last onResume in milliseconds. mTTarget uses it to hold back a fresh bitmap
     * until the enter transition has run.
     */
    private long mResumeTime;
    /**
     * Kept so onDestroyView can remove the exact listener it added.
     */
    private ViewTreeObserver.OnScrollChangedListener mScrollListener;

    @Override
    public void onCurrentItemChanged(MedialaanPlayerItem medialaanPlayerItem) {
    }

    @Override
    public void onPlayerItemListChanged(List<? extends MedialaanPlayerItem> list) {
    }

    /**
     * Only the id is stored, so onCreate loads the article from ArticleRepository.
     */
    public static DetailFragment newInstance(String id) {

        Bundle args = new Bundle();
        args.putString(EXTRA_NEWS_ID, id);

        DetailFragment fragment = new DetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The Article is kept in a field, not in the bundle. After the system recreates the fragment,
     * only the id survives and onCreate looks the article up again, which is why onDestroy stores
     * it before a configuration change.
     */
    public static DetailFragment newInstance(@NonNull Article item) {
        Bundle args = new Bundle();
        args.putString(EXTRA_NEWS_ID, item.getId());

        DetailFragment fragment = new DetailFragment();
        fragment.setArguments(args);
        fragment.mItem = item;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before mArticleRepository and mUsageService are used below.
        ApplicationController.from(getContext()).inject(this);
        mBookmarkRepository = (BookmarkItemRepository) DatabaseManager.getInstance(getActivity()).getRepository(BookmarkItem.class);

        // mItem is null here when the fragment was built from an id or recreated by the system.
        if (mItem == null) {
            mItem = mArticleRepository.findById(getArguments().getString(EXTRA_NEWS_ID));
        }

        if (mItem != null) {
            mUsageService.incrementHitCount(mItem);
        } else {
            // An unknown id closes the host activity, and onCreateView then returns null because
            // mItem is still null.
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.news_detail_fragment, container, false);
        // Views are bound before the null check, so with no article the inflated view is simply
        // dropped and null is returned.
        ButterKnife.inject(this, view);

        if (mItem == null)
            return null;

        // Stays empty when the article has no image, which skips the Picasso request below.
        String imageUrl = "";
        if (mItem.image != null) {
            imageUrl = mItem.image.getImage("large");
        }

        if (mRedUnderlineView != null) {
            mRedUnderlineView.setAlpha(0f);
            // The underline starts transparent and fades in 400 ms later. The inner null check
            // covers a view that was reset in the meantime.
            mRedUnderlineView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mRedUnderlineView != null) {
                        mRedUnderlineView.postInvalidateDelayed(TRANSITION_DURATION);
                        mRedUnderlineView.animate().alpha(1f).start();
                    }
                }
            }, 400);
        }

        // Loading background shown behind the placeholder. onBitmapLoaded clears it once the real
        // image arrives.
        mImgHeader.setBackgroundColor(getResources().getColor(R.color.news_detail_loading_bg));

        if (!TextUtils.isEmpty(imageUrl)) {

            RequestCreator creator = Picasso.with(getActivity()).load(Uri.parse(imageUrl));
            int width = ScreenUtils.getWidthPx(getContext());
            // Requests the image at screen width and a 16:9 height. For example, 1080 px wide
            // gives 1080 × 607, since 607.5 is truncated.
            creator.resize(width, (int) (width * 9f/16f));

            // A drawable left behind by the previous screen's transition is used as the
            // placeholder once and then cleared, so a later screen cannot pick it up again.
            if (TransitionHelper.getInstance().getDrawable() != null) {
                mImgHeader.setScaleType(ImageView.ScaleType.CENTER_CROP);
                creator.placeholder(TransitionHelper.getInstance().getDrawable());
                TransitionHelper.getInstance().setDrawable(null);
                mHadPlaceholder = true;
            }
            else {
                mImgHeader.setScaleType(ImageView.ScaleType.CENTER);
                creator.placeholder(R.drawable.ico_placeholder);
            }

            creator.error(R.drawable.ico_no_article_white);

            // Loading into a Target instead of the ImageView lets onBitmapLoaded delay the swap
            // and change the scale type.
            creator.into(mTTarget);
        }

        // With no default video URL the play button is hidden. Otherwise it gets a transition name
        // keyed by the article id.
        if (mItem.video_url_default == null || mItem.video_url_default.length() == 0) {
            mBtnPlay.setVisibility(View.GONE);
        } else {
            ViewCompat.setTransitionName(mBtnPlay, "btnPlay" + mItem.getId());
        }
        // These names must match the keys built in getSharedElements and the names swapped in
        // onScrollChanged.
        ViewCompat.setTransitionName(mImgHeader, "headerThumb" + mItem.getId());
        ViewCompat.setTransitionName(mTxtTitle, "title" + mItem.getId());
        ArticleHelper.setSpannableTitle(mItem, mTxtTitle);

        if (getBoolean(R.bool.isPhone)) {
            // On phones the toolbar thumbnail loads the same URL, cropped to fit its bounds.
            Picasso.with(getActivity()).load(Uri.parse(imageUrl)).fit().centerCrop().into(mImgToolbarThumb);
        }

        // On a first creation mBookmarkItem is still null, so this call only refreshes
        // mIsBookmarked from the repository.
        updateBookmarkMenuItem(true);

        if (savedInstanceState != null) {
            // After a restore, the child player is already attached in the header container, so it
            // is reconfigured rather than recreated.
            mPlayerFragment = (VTMVideoPlayerFragment) getChildFragmentManager().findFragmentById(R.id.detail_header);

            if (mPlayerFragment != null) {
                configurePlayerFragment();
            }
        }

        // Not needed in landscape layouts
        if (!getBoolean(R.bool.isLandscape)) {
            // Runs once, after the header image has its laid-out height. The header container
            // takes that height, then onScrollChanged recomputes it from the current scroll.
            mImgHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mImgHeader.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    mHeader.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    mHeader.getLayoutParams().height = mImgHeader.getHeight();
                    mHeader.requestLayout();

                    onScrollChanged();
                }
            });
        }

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape makes the container fill the height, passes 1 as the dominant measurement and
        // sets a 1.7778 (16:9) ratio. Portrait makes it fill the width, passes 0 and sets a 9/16
        // ratio.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mFullscreenContentContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            mFullscreenContentContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mFullscreenContentContainer.setDominantMeasurement(1);
            mFullscreenContentContainer.setAspectRatio(1.7778f);
        } else {
            mFullscreenContentContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mFullscreenContentContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            mFullscreenContentContainer.setDominantMeasurement(0);
            mFullscreenContentContainer.setAspectRatio(9f/16f);
        }
    }

    public void setWebviewListeners() {
        // Installed by startLoaderTask after the article HTML has been loaded.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                // Stores the new scale and resizes the WebView, so its height follows the scaled
                // content and the outer ScrollView scrolls the whole article.
                mWebviewScale = newScale;
                resizeWebview();
                super.onScaleChanged(view, oldScale, newScale);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is handled here and true is returned, so the article page itself
                // never navigates. http and https links go to WebviewActivity. Other schemes try
                // an ACTION_VIEW intent, and if that throws (for example when no app handles the
                // scheme) the exception is logged and WebviewActivity is opened instead.
                if (url.startsWith("http")) {
                    Intent intent = new Intent(getActivity(), WebviewActivity.class);
                    intent.putExtra("WebviewActivity.URL", url);
                    startActivity(intent);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch(Exception e) {
                        ServiceProvider.get(CrashLoggingService.class).logException(e);
                        Intent intent = new Intent(getActivity(), WebviewActivity.class);
                        intent.putExtra("WebviewActivity.URL", url);
                        startActivity(intent);
                    }
                }
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                mFullscreenContentContainer.addView(view);
                mFullscreenContentParentContainer.setVisibility(View.VISIBLE);

                if (getActivity() != null && getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    if (getActivity() instanceof DetailActivity)
                        ((DetailActivity) getActivity()).setAllowActivityRecreation(false);
                }
            }

            @Override
            public void onHideCustomView() {
                // Undoes onShowCustomView: it empties and hides the container, re-locks portrait
                // on phones and allows recreation again. handleOnBackPressed repeats the same
                // steps.
                super.onHideCustomView();
                mFullscreenContentContainer.removeAllViews();
                mFullscreenContentParentContainer.setVisibility(View.GONE);

                if (getActivity() != null && getResources().getBoolean(R.bool.isPhone))
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                if (getActivity() instanceof DetailActivity)
                    ((DetailActivity) getActivity()).setAllowActivityRecreation(true);
            }
        });

        // On the first pre-draw the WebView is resized once and the listener removes itself.
        // Returning true lets that draw go ahead.
        mWebView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (mWebView != null && mWebView.getViewTreeObserver() != null) {
                    mWebView.getViewTreeObserver().removeOnPreDrawListener(this);

                    resizeWebview();
                }
                return true;
            }
        });

    }

    /**
     * Keys match the transition names set in onCreateView. The play button is included only when
     * the article has a video, which is the same test that hides it. mItem must be non-null.
     */
    public Map<String, View> getSharedElements() {
        Map<String, View> map = new HashMap<>();

        if (!(mItem.video_url_default == null || mItem.video_url_default.length() == 0)) {
            map.put("btnPlay" + mItem.getId(), mBtnPlay);
        }
        map.put("headerThumb" + mItem.getId(), mImgHeader);
        map.put("title" + mItem.getId(), mTxtTitle);

        return map;
    }

    /**
     * Reads a boolean resource such as isPhone, isTablet or isLandscape for the current
     * configuration.
     */
    public boolean getBoolean(@BoolRes int value) {
        return getResources().getBoolean(value);
    }

    public RelatedArticlesFragment getRelatedArticlesFragment() {
        // Created once with its arguments and cached, so startLoaderTask and the tablet landscape
        // branch of onViewCreated place the same instance.
        if (mRelatedFragment == null) {
            final RelatedArticlesFragment fragment = new RelatedArticlesFragment();

            Bundle args = new Bundle();
            args.putString(RelatedArticlesFragment.EXTRA_NEWS_ID, mItem.getId());
            args.putInt(RelatedArticlesFragment.EXTRA_MAX_ITEMS, MAX_RELATED_ITEMS);
            args.putInt(RelatedArticlesFragment.EXTRA_COLUMN_COUNT, getResources().getInteger(R.integer.related_column_count));
            args.putInt(RelatedArticlesFragment.EXTRA_THEME, RelatedArticlesFragment.THEME_LIGHT);
            fragment.setArguments(args);
            mRelatedFragment = fragment;
        }

        return mRelatedFragment;
    }

    @Nullable
    public String getItemId() {
        // Returns null when no article could be resolved.
        return mItem != null ? mItem.getId() : null;
    }

    public void configureWebview() {
        // JavaScript and DOM storage are enabled for the article HTML, and the WebView cannot take
        // focus.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.setFocusable(false);
        mWebView.setFocusableInTouchMode(false);
        mWebView.getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }

        final SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy - HH:mm", Locale.getDefault());
        // created_timestamp holds seconds and is multiplied by 1000 to get milliseconds, so
        // 1,000,000 s becomes 1,000,000,000 ms. It is formatted as day/month/year and time in the
        // device locale and time zone.
        String dateTime = formatter.format(new Date(mItem.created_timestamp * 1000L));
        mTxtDateTime.setText(dateTime);

        String resource = "";
        // The head sets the NunitoSans font from the app assets, 16px black text and 8px side
        // padding.
        resource += "<head><meta http-equiv='Content-Type' content='text/html' charset='UTF-8' />" +
                "<style>\n" +
                "@font-face {\n" +
                "    font-family: NunitoSans;\n" +
                "    src: url(\"file:///android_asset/NunitoSans-Regular.ttf\")\n" +
                "}" +
                "body {\n" +
                "    font-family: \"NunitoSans\", \"Helvetica Neue\", Helvetica, Arial, sans-serif;\n" +
                "    font-size: 16px;\n" +
                "    color: #000000;\n" +
                "    line-height: 18px;\n" +
                "    padding-left: 8px;\n" +
                "    padding-right: 8px;\n" +
                "}\n" +
                "strong {\n" +
                "\tfont-family: \"ClanLF-Bold\", \"Helvetica Neue\", Helvetica, Arial, sans-serif;\n" +
                "}" +
                "</style>" +
                "</head>";

        resource += "<body>";
        // When there is no HTML body, the plain text is used and written back into the article.
        if (mItem.text_html == null) {
            mItem.text_html = mItem.text;
        }

        resource += mItem.text_html;

        resource += "</body>";
        // Loaded with a fixed base URL so relative references in the body resolve against it.
        mWebView.loadDataWithBaseURL("http://articles.example/", resource, "text/html", "UTF-8", null);

        // Transparent, so the layout background shows through the WebView.
        mWebView.setBackgroundColor(0x00000000); // Transparent

        // On phones the toolbar starts opaque black, and in portrait onScrollChanged immediately
        // resets its alpha from the current scroll. Other devices get a black window background.
        if (getBoolean(R.bool.isPhone)) {
            mToolbar.setBackgroundColor(0xFF000000);
            if (!getBoolean(R.bool.isLandscape))
                onScrollChanged();
        }
        else {
            getActivity().getWindow().getDecorView().setBackgroundColor(0xFF000000);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Analytics and playback follow the visible hint: showing the page logs the screen and
        // resumes any player, and hiding it pauses the player.
        if (isVisibleToUser) {
            if (getActivity() != null) {
                VtmAnalyticsHelper.get(getActivity()).onStart("detail/" + mItem.title);
            }
            if (mPlayerFragment != null && mPlayerFragment.getMedialaanPlayer() != null)
                mPlayerFragment.getMedialaanPlayer().play();
        } else {
            if (mPlayerFragment != null && mPlayerFragment.getMedialaanPlayer() != null)
                mPlayerFragment.getMedialaanPlayer().pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read by mTTarget to work out how long to hold back the header bitmap.
        mResumeTime = System.currentTimeMillis();

		// The visible page loads at once. Other pages wait 500 ms, and startLoaderTask returns
		// early if the view is gone by then.
		if (getUserVisibleHint()) {
            startLoaderTask();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startLoaderTask();
                }
            }, TRANSITION_DURATION);
        }
    }

    public void resizeWebview() {
        if (mWebView == null)
            return;

        // Height is content height times scale, so 2000 × 1.5 gives 3000 px. With a scale of 0 or
        // no content the height is 0 and the layout params are left alone.
        int height = (int) (mWebView.getContentHeight() * mWebviewScale);

        if (height != 0) {
            ViewGroup.LayoutParams params = mWebView.getLayoutParams();
            params.height = height;
            mWebView.setLayoutParams(params);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        createOptionsMenu();

        if (getBoolean(R.bool.isTablet)) {
            // Tablets indent the toolbar title by a dimension resource.
            mToolbarTitle.setPadding(getResources().getDimensionPixelOffset(R.dimen.news_detail_tablet_padding), 0, 0, 0);
        }

        if (getBoolean(R.bool.isPhone)) {

            // For example, 1080 px wide gives 607. With a 168 px minimum toolbar height the spacer
            // becomes 607 − 168 = 439 px.
            mHeaderHeight = (int) (ScreenUtils.getWidthPx(view.getContext()) * 9f/16f);

            if (mDetailScrollSpace != null) {
                mDetailScrollSpace.getLayoutParams().height = mHeaderHeight - mToolbar.getMinimumHeight();
                mDetailScrollSpace.requestLayout();
            }

            if (!getBoolean(R.bool.isLandscape)) {
                // Copies the scroll position, with negative overscroll clamped to 0, into mScrollY
                // and calls the fragment's own onScrollChanged.
                mScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (mScrollView != null) {
                            mScrollY = mScrollView.getScrollY();
                            if (mScrollY < 0)
                                mScrollY = 0;
                            DetailFragment.this.onScrollChanged();
                        }
                    }
                };
                mScrollView.getViewTreeObserver().addOnScrollChangedListener(mScrollListener);
            }

        } else if (getBoolean(R.bool.isLandscape)) {
            // Tablet landscape places the related list right away. startLoaderTask later replaces
            // the same container with the same cached fragment.
            RelatedArticlesFragment fragment = getRelatedArticlesFragment();
            FragmentTransaction listTransaction = getChildFragmentManager().beginTransaction();
            listTransaction.replace(R.id.detail_related, fragment);
            listTransaction.commitAllowingStateLoss();

            mToolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mToolbar == null || getView() == null) {
                        return;
                    }

                    // Runs once, after the toolbar is laid out, and compares the header's aspect
                    // ratio with the player's 16:9 ratio (about 1.778), using a 0.1 tolerance.
                    mToolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    float height = mHeader.getHeight();
                    float width = mHeader.getWidth();
                    float aspectRatio = width / height; // > 1: landscape, == 1: square, < 1: portrait
                    final float aspectRatioTreshold = 0.1f;
                    final float playerAspectRatio = 16f/9f;

                    if (aspectRatio - aspectRatioTreshold > playerAspectRatio) {
                        // Make scrollview wider to compensate for media player
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
                        // A header wider than about 1.878 widens the scroll view by the unused
                        // width, and adding 0.5 rounds. For example, a 1200×600 header gives 1200
                        // − 600 × 1.778 ≈ 133 px.
                        params.width += (int) (width - height * playerAspectRatio + 0.5f);
                        mScrollView.setLayoutParams(params);
                    }
                    else if (aspectRatio + aspectRatioTreshold < playerAspectRatio) {
                        // Make related fragment larger to compensate for media player
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLayoutRelated.getLayoutParams();
                        // A header narrower than about 1.678 grows the related area by the unused
                        // height. For example, a 900×600 header gives 600 − 506.25 = 93.75, which
                        // rounds to 94 px.
                        params.height += (int) (height - width * 9f/16f + 0.5f);
                        mLayoutRelated.setLayoutParams(params);
                    }
                }
            });
        }
    }

    @Override
    public void onScrollChanged() {
        if (getActivity() != null) {
            // The header shrinks from its full 16:9 height toward the toolbar height as the scroll
            // grows.
            final int minHeaderHeight = mToolbar.getHeight();
            final int maxScroll = (int) (mScrollView.getWidth() * 9f / 16f);
            int scrolledY = mScrollY;
            if (mPlayerFragment != null) {
                scrolledY = 0;
            }
            // With a width of 1080, maxScroll is 607. A 168 px toolbar and a scroll of 200 give a
            // 407 px header, and a scroll of 500 gives max(168, 107) = 168.
            int scrollY = Math.max(minHeaderHeight, maxScroll - scrolledY);
            final ViewGroup.LayoutParams params = mHeader.getLayoutParams();
            if (params.height != scrollY) {
                params.height = scrollY;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mHeader.setLayoutParams(params);
            }

            // Collapse progress clamped to the 0 to 1 range. A scroll of 200 over 607 − 168 = 439
            // gives about 0.456, so the toolbar alpha is about 116 and the play button alpha about
            // 0.09.
            float percent = scrolledY / (float) (maxScroll - minHeaderHeight);
            percent = Math.max(percent, 0f);
            percent = Math.min(percent, 1f);

            mToolbar.setBackgroundColor(Color.argb((int) (percent * 255), 0, 0, 0));

            float alpha = 1f - (2f * percent);
            mBtnPlay.setAlpha(alpha);

            // Animates only when full collapse differs from mThumbIsVisible, so repeated scroll
            // events do not restart the fade.
            if (percent >= 1f != mThumbIsVisible) {

                AlphaAnimation animation;

                // When collapsed, the toolbar thumbnail takes the headerThumb transition name
                // while the header and title drop theirs, so a return transition targets the
                // visible view. Expanding restores the original names.
                if (percent >= 1f) {
                    mImgToolbarThumb.setAlpha(1f);
                    mThumbIsVisible = true;

                    animation = new AlphaAnimation(0, 1);
                    ViewCompat.setTransitionName(mImgHeader, null);
                    ViewCompat.setTransitionName(mTxtTitle, null);
                    ViewCompat.setTransitionName(mImgToolbarThumb, "headerThumb" + mItem.getId());
                } else {
                    mThumbIsVisible = false;

                    animation = new AlphaAnimation(1, 0);
                    ViewCompat.setTransitionName(mImgToolbarThumb, null);
                    ViewCompat.setTransitionName(mTxtTitle, "title" + mItem.getId());
                    ViewCompat.setTransitionName(mImgHeader, "headerThumb" + mItem.getId());
                }

                animation.setDuration(200);
                // fillAfter keeps the final alpha once the 200 ms fade has ended.
                animation.setFillAfter(true);
                mImgToolbarThumb.startAnimation(animation);
            }
        }
    }

    public void createOptionsMenu() {
        mToolbar.inflateMenu(R.menu.news_detail_menu);
        mToolbar.setOnMenuItemClickListener(this);
        // On a first call the bookmark state is queried. After the item is found, the icon is
        // applied from the cached flag without querying again.
        if (mBookmarkItem == null) {
            updateBookmarkMenuItem(true);
        }
        mBookmarkItem = mToolbar.getMenu().findItem(R.id.bookmark);
        updateBookmarkMenuItem(false);
    }

    public void updateBookmarkMenuItem(boolean requery) {
        if (requery) {
            // requery reads the repository. Without it the cached mIsBookmarked is reused.
            mIsBookmarked = mBookmarkRepository.findBookmarkWithItemId(mItem.getId()) != null;
        }

        if (mBookmarkItem != null) {
            if (mIsBookmarked) {
                mBookmarkItem.setIcon(R.drawable.ico_bookmark_selected);
            } else {
                mBookmarkItem.setIcon(R.drawable.ico_bookmark);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.bookmark:
                // The toggle follows the cached flag, logs analytics and then requeries, so the
                // icon shows the repository's actual state.
                if (mIsBookmarked) {
                    VtmAnalyticsHelper.get(getActivity()).trackEvent("bookmarks", "remove", mItem.getId(), 0L);
                    mBookmarkRepository.removeBookmark(mItem);
                } else {
                    VtmAnalyticsHelper.get(getActivity()).trackEvent("bookmarks", "add", mItem.getId(), 0L);
                    mBookmarkRepository.addBookmark(mItem);
                }
                updateBookmarkMenuItem(true);
                return true;

            case R.id.share:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Shares the title, the URL and the hashtag string as one plain-text message.
                intent.putExtra(Intent.EXTRA_TEXT, mItem.title + " " + mItem.url + " " + getString(R.string.share_hashtag));
                intent.setType("text/plain");
                startActivity(intent);

                VtmAnalyticsHelper.get(getActivity()).trackEvent("share", "Android", mItem.title, 0L);

                return true;
        }

        // Other menu items are not handled here.
        return false;
    }

    @Override
    public void onDestroyView() {
        // The player is only told to prepare to finish when the fragment is really going away. A
        // rotation leaves the player alone, and so does a page whose player view went first (its
        // onDestroy stops it).
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.detail_header);
            // The instanceof test also covers an empty header container.
            if (fragment instanceof VTMVideoPlayerFragment && fragment.getView() != null) {
                ((VTMVideoPlayerFragment) fragment).prepareFinish();
            }
        }

        // Removed before super.onDestroyView and ButterKnife.reset, while mScrollView is still
        // bound.
        if (mScrollListener != null && mScrollView != null) {
            mScrollView.getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        }
        mScrollListener = null;

        super.onDestroyView();
        // Clears all bound views. The fragment object can outlive its view, so later callbacks
        // check these fields for null.
        ButterKnife.reset(this);
        if (mToolbar != null) {
            mToolbar.setOnMenuItemClickListener(null);
        }
        mWebView = null;
        // Dropped so the next view gets a new related fragment with fresh arguments.
        mRelatedFragment = null;
        if (mPlayerFragment != null)  {
            // Unregisters the fullscreen callbacks so the player cannot call into this fragment
            // after its view is gone.
            mPlayerFragment.setPlayerViewListener(null);
        }
        mPlayerFragment = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTTarget = null;

        // Keep the article stored so it can be found again after the configuration change
        if (getActivity() != null && getActivity().isChangingConfigurations() && mArticleRepository.select(mItem.id) == null) {
            // Stored only when select finds no row, so an existing entry is never overwritten.
            mArticleRepository.addOrUpdate(mItem);
        }
    }

    @OnClick({R.id.detail_thumb, R.id.detail_play_video_button})
    public void playVideo() {
        // Acts only when the article has a video. It lifts a portrait lock, hides the header
        // image, swaps the player into the header container and configures it.
        if (!(mItem.video_url_default == null || mItem.video_url_default.length() <= 0)) {
            if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

            mImgHeader.setVisibility(View.INVISIBLE);

            mPlayerFragment = VTMVideoPlayerFragment.Companion.getInstance(getActivity(), mItem, true);

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.detail_header, mPlayerFragment);
            // commit is asynchronous. On phones, configurePlayerFragment flushes it before using
            // the player.
            transaction.commit();

            configurePlayerFragment();
        }
    }

    public void configurePlayerFragment() {
        if (getBoolean(R.bool.isPhone)) {

            // Forces the pending transaction through so the player fragment is attached before it
            // is configured.
            getChildFragmentManager().executePendingTransactions();

            // After one second it flushes again, brings the toolbar above the player in the header
            // and scrolls to the top. It skips all of this once the view or activity is gone.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() == null || getActivity() == null)
                        return;

                    if (!getChildFragmentManager().isDestroyed()) {
                        try {
                            getChildFragmentManager().executePendingTransactions();
                        } catch (Exception ignored) {
                            // ignored
                        }
                    }

                    if (mToolbar != null && mHeader != null) {
                        mHeader.bringChildToFront(mToolbar);
                    }

                    if (mScrollView != null)
                        mScrollView.scrollTo(0, 0);
                }
            }, 1000);

            // Phone landscape plays fullscreen and makes the header fill its parent on the next
            // frame, while phone portrait plays inline. Tablets turn off immersive fullscreen and
            // hide the header image.
            if (getBoolean(R.bool.isLandscape)) {
                mPlayerFragment.setFullscreen(true);
                mHeader.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mHeader != null)
                            mHeader.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                    }
                });

            } else {
                mPlayerFragment.setFullscreen(false);
            }
        } else {
            mPlayerFragment.setImmersiveOnFullscreen(false);
            mImgHeader.setVisibility(View.INVISIBLE);
        }
        // Registers for the fullscreen callbacks. onDestroyView removes this listener.
        mPlayerFragment.setPlayerViewListener(this);
    }

    public boolean handleOnBackPressed() {
        // Returns true when back was consumed. In order it checks for a WebView fullscreen view to
        // close, then a phone in landscape (which asks for sensor portrait), then a player in
        // fullscreen to leave. Otherwise it returns false so the host handles back.
        if (mFullscreenContentContainer != null && mFullscreenContentParentContainer.getVisibility() == View.VISIBLE && mFullscreenContentContainer.getChildCount() > 0 ) {
            mFullscreenContentContainer.removeAllViews();
            mFullscreenContentParentContainer.setVisibility(View.GONE);

            if (getActivity() != null && getResources().getBoolean(R.bool.isPhone))
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            if (getActivity() instanceof DetailActivity)
                ((DetailActivity) getActivity()).setAllowActivityRecreation(true);

            return true;
        } else if (getBoolean(R.bool.isPhone)) {
            if (getBoolean(R.bool.isLandscape)) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                return true;
            }

            else if (mIsFullscreen) {
                mPlayerFragment.setFullscreen(false);
                onFullscreenExited();

                // Resize fullscreen video.
                ResizeAnimation animation = new ResizeAnimation(mHeader, mHeader.getWidth(), mImgHeader.getHeight());
                animation.setDuration(TRANSITION_DURATION);
                mScrollView.startAnimation(animation);
                return true;
            }
            else
                return false;

        }
        else {
            if (mIsFullscreen) {
                mPlayerFragment.setFullscreen(false);
                onFullscreenExited();
                return true;
            }

        }

        return false;
    }

    @Override
    public void onFullscreenEntered() {
        // Phone landscape turns the window black and fills the header at once.
        mIsFullscreen = true;
        if (getResources().getBoolean(R.bool.isPhone)) {
            if (getBoolean(R.bool.isLandscape)) {
                getActivity().getWindow().getDecorView().setBackgroundColor(0xFF000000);

                ViewGroup.LayoutParams params = mHeader.getLayoutParams();
                params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                params.height = FrameLayout.LayoutParams.MATCH_PARENT;
                mHeader.setLayoutParams(params);
            }
            else {
                // Phone portrait unlocks the orientation and animates the header to the scroll
                // view plus toolbar height. The post then sets MATCH_PARENT and a black window 550
                // ms later, 50 ms after the 500 ms animation ends.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                ResizeAnimation animation = new ResizeAnimation(mHeader, mHeader.getWidth(), mScrollView.getHeight() + mToolbar.getHeight());
                animation.setDuration(TRANSITION_DURATION);
                mScrollView.startAnimation(animation);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mHeader == null || getActivity() == null)
                            return;

                        ViewGroup.LayoutParams params = mHeader.getLayoutParams();
                        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
                        mHeader.setLayoutParams(params);

                        getActivity().getWindow().getDecorView().setBackgroundColor(0xFF000000);
                    }
                }, TRANSITION_DURATION + 50);
            }
        } else {
            getActivity().getWindow().getDecorView().setBackgroundColor(0xFF000000);

            if (getBoolean(R.bool.isLandscape)) {
                // Tablet landscape runs margin animations on the related list with its own height
                // and on the scroll view with its own width. Exiting animates both back to 0.
                MarginAnimation layoutAnimation = new MarginAnimation(mLayoutRelated, 0, mLayoutRelated.getHeight());
                layoutAnimation.setDuration(TRANSITION_DURATION);
                mLayoutRelated.startAnimation(layoutAnimation);

                MarginAnimation scrollAnimation = new MarginAnimation(mScrollView, mScrollView.getWidth(), 0);
                scrollAnimation.setDuration(TRANSITION_DURATION);
                mScrollView.startAnimation(scrollAnimation);
            } else {
                // Tablet portrait grows the header by the scroll view's height.
                ResizeAnimation animation = new ResizeAnimation(mHeader, mHeader.getWidth(), mHeader.getHeight() + mScrollView.getHeight());
                animation.setDuration(TRANSITION_DURATION);
                mScrollView.startAnimation(animation);
            }
        }
    }

    @Override
    public void onFullscreenExited() {
        mIsFullscreen = false;
        if (getResources().getBoolean(R.bool.isPhone)) {
            // Phones restore a white window. Landscape asks for sensor portrait, and portrait
            // animates the header back to the image height.
            getActivity().getWindow().getDecorView().setBackgroundColor(0xFFFFFFFF);
            if (getResources().getBoolean(R.bool.isLandscape)) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                if (mHeader.getWidth() > 0) {
                    ResizeAnimation animation = new ResizeAnimation(mHeader, mHeader.getWidth(), mImgHeader.getHeight());
                    animation.setDuration(TRANSITION_DURATION);
                    mScrollView.startAnimation(animation);
                } else {
                    // A header with width 0 has not been laid out yet, so the resize waits one
                    // layout pass and applies instantly with duration 0.
                    mHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mHeader.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            ResizeAnimation animation = new ResizeAnimation(mHeader, mHeader.getWidth(), mImgHeader.getHeight());
                            animation.setDuration(0);
                            mScrollView.startAnimation(animation);
                        }
                    });
                }
            }
        } else {
            if (getBoolean(R.bool.isLandscape)) {
                MarginAnimation layoutAnimation = new MarginAnimation(mLayoutRelated, 0, 0);
                layoutAnimation.setDuration(TRANSITION_DURATION);
                mLayoutRelated.startAnimation(layoutAnimation);

                MarginAnimation scrollAnimation = new MarginAnimation(mScrollView, 0, 0);
                scrollAnimation.setDuration(TRANSITION_DURATION);
                mScrollView.startAnimation(scrollAnimation);
            } else {
                ResizeAnimation animation = new ResizeAnimation(mHeader, mHeader.getWidth(), mImgHeader.getHeight());
                animation.setDuration(TRANSITION_DURATION);
                mScrollView.startAnimation(animation);
            }
        }
    }

    public void prepareFinish() {
        // Shows the header image again. playVideo and the tablet branch of configurePlayerFragment
        // hide it.
        mImgHeader.setVisibility(View.VISIBLE);
    }

    private void startLoaderTask() {

        // Returns early because the call deferred from onResume can arrive after the view was
        // destroyed.
        if (getView() == null) {
            return;
        }

        // Load details into webview
        configureWebview();
        // The resize usually changes nothing here, since the scale is still 0. The pre-draw
        // listener and onScaleChanged repeat it later.
        resizeWebview();
        setWebviewListeners();

        RelatedArticlesFragment fragment = getRelatedArticlesFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.detail_related, fragment);
        // Allows state loss because this can run from a delayed post after state was saved.
        transaction.commitAllowingStateLoss();
    }

    private Target mTTarget = new Target() {

        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            int delay = 0;
            // A bitmap from disk or the network shown within 500 ms of resume waits out the rest
            // of that time. Resumed 200 ms ago gives a delay of 300 ms, while memory hits and
            // later loads are shown at once.
            if (from != Picasso.LoadedFrom.MEMORY && (System.currentTimeMillis() - TRANSITION_DURATION) <= mResumeTime) {
                delay = (int) (TRANSITION_DURATION - (System.currentTimeMillis() - mResumeTime));
            }

            Runnable setBitmap = new Runnable() {
                @Override
                public void run() {
                    if (mImgHeader != null) {
                        mImgHeader.setImageBitmap(bitmap);
                        // Switches to center crop and removes the loading background once the real
                        // image is set.
                        mImgHeader.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mImgHeader.setBackgroundResource(0);
                    }
                }
            };
            if (delay > 0) {
                new Handler().postDelayed(setBitmap, delay);
            } else {
                setBitmap.run();
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // The error drawable appears only when no transition placeholder was used, so a
            // borrowed image stays in place on failure.
            if (!mHadPlaceholder && mImgHeader != null) {
                mImgHeader.setImageDrawable(errorDrawable);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // Shows either the transition drawable or the placeholder icon until the load
            // finishes.
            mImgHeader.setImageDrawable(placeHolderDrawable);
        }
    };
}
