/*
 * A FrameLayout list cell that shows one news Article as a thumbnail, title, optional description
 * and play icon, and opens the article's detail screen when tapped. After inflation the child
 * views and the ArticleRepository are injected. Callers then set width, theme and detail type and
 * call bind, which reads those settings to choose between a title over an overlay (wide) and a
 * plain title (narrow). A separate breaking-news mode fills the overlay title from a raw string
 * and disables clicking, and mIsBreaking stops re-attachment from re-enabling it.
 */
package be.zentevan.vtm.hetnieuws.ui.news;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.NavigationHelper;
import be.zentevan.vtm.hetnieuws.core.ApplicationController;
import be.zentevan.vtm.hetnieuws.core.analytics.VtmAnalyticsHelper;
import be.zentevan.vtm.hetnieuws.core.model.ArticleHelper;
import be.zentevan.vtm.hetnieuws.ui.news.view.RedUnderlineView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;
import co.selrania.android.ui.text.SpannableStringBuilder;
import co.selrania.android.ui.widget.NoveImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class NewsListItem extends FrameLayout implements View.OnClickListener {

    @Inject
    ArticleRepository mArticleRepository;

    @InjectView(R.id.listitem_title)
    public TextView mTxtTitle;

    @InjectView(R.id.listitem_glassbox_title)
    public TextView mTxtGlassboxTitle;

    @InjectView(R.id.img_overlay)
    View mImgOverlay;

    @InjectView(R.id.listitem_description)
    TextView mTxtDescription;

    @InjectView(R.id.listitem_thumb) @Optional
    NoveImageView mImgThumb;

    @InjectView(R.id.listitem_play)
    ImageView mImgPlay;

    @InjectView(R.id.redUnderlineView) @Optional
    public RedUnderlineView mRedUnderlineView;

    /**
     * Read by bind to pick the layout and by onClick to pick which title view goes to navigation,
     * so it must be set before bind.
     */
    private boolean mIsWide;
    private Article mItem;
    private int mPosition;
    /**
     * Held weakly so the cell does not keep the activity alive; getActivity yields null before the
     * first bind or once the activity is collected.
     */
    private WeakReference<Activity> mActivity;
    private WeakReference<SourceListListener> mListener;

    @RelatedArticlesFragment.Theme
    private int mTheme = RelatedArticlesFragment.THEME_LIGHT;

    /**
     * Starts as TYPE_NEWS; onClick rewrites it for search results, so the value can change after
     * the first tap.
     */
    @NavigationHelper.DetailType
    private int mDetailType = NavigationHelper.TYPE_NEWS;

    /**
     * Set only by the string-based setBreakingTitle and cleared by bind; onAttachedToWindow checks
     * it before restoring the click listener.
     */
    private boolean mIsBreaking = false;

    public interface SourceListListener {
        List<Article> getListItems();
    }

    public NewsListItem(Context context) {
        super(context);
    }

    public NewsListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public NewsListItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are bound first, then dependencies are injected from the application's graph; bind
        // and onClick need both to have happened.
        ButterKnife.inject(this);
        ApplicationController.from(getContext()).inject(this);
    }

    @Nullable
    private Activity getActivity() {
        if (mActivity != null) {
            return mActivity.get();
        } else {
            return null;
        }
    }

    public void setTheme(@RelatedArticlesFragment.Theme int theme) {
        mTheme = theme;
    }

    /**
     * Fills every child view from the article and re-enables clicks. mIsWide, mTheme and
     * mDetailType are read here, so they must be set beforehand. Resetting mIsBreaking lets a cell
     * that was in breaking mode become clickable again.
     */
    public void bind(Activity activity, Article article) {
        this.mActivity = new WeakReference<>(activity);
        this.mItem = article;
        this.mIsBreaking = false;
        //check if glassbox or text under:
        if (mIsWide) {
            mTxtTitle.setVisibility(GONE);
            // The overlay title and red underline are hidden when the article's properties hold an
            // entry named live. The title text is still written to the hidden overlay view below.
            if (mItem.properties == null || mItem.properties.findWithName("live") == null) {
                mTxtGlassboxTitle.setVisibility(VISIBLE);
                if (mRedUnderlineView != null) mRedUnderlineView.setVisibility(VISIBLE);
            } else {
                mTxtGlassboxTitle.setVisibility(GONE);
                if (mRedUnderlineView != null) mRedUnderlineView.setVisibility(GONE);
            }
            mImgOverlay.setVisibility(VISIBLE);
            ArticleHelper.setSpannableTitle(mItem, mTxtGlassboxTitle);
        } else {
            mTxtGlassboxTitle.setVisibility(GONE);
            mImgOverlay.setVisibility(GONE);
            mTxtTitle.setVisibility(VISIBLE);
            ArticleHelper.setSpannableTitle(mItem, mTxtTitle);
            if (mRedUnderlineView != null) mRedUnderlineView.setVisibility(GONE);
        }
        //load thumbnail
        if (mImgThumb != null) {
            // The loading color with CENTER_INSIDE is the state before the image arrives; the
            // success callback later clears the color and switches to CENTER_CROP.
            mImgThumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mImgThumb.setBackgroundColor(getResources().getColor(R.color.news_item_loading_bg));
            // An article without an image, or whose large rendition is empty, skips loading and
            // keeps the loading background.
            String thumbUrl = "";
            if(mItem.image != null) {
                thumbUrl = mItem.image.getImage("large");
            }
            if (!TextUtils.isEmpty(thumbUrl)) {
                Picasso.with(getContext())
                        .load(Uri.parse(thumbUrl))
                        .placeholder( R.drawable.ico_notification_small )
                        .error( R.drawable.ico_no_article_white )
                        .fit().centerCrop()
                        .noFade()
                        .into(mImgThumb, new Callback() {
                            @Override
                            public void onSuccess() {
                                //keep the loading background for 200ms before switching to the image
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mImgThumb.setBackgroundResource(0);
                                        mImgThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    }
                                }, 200);
                            }

                            @Override
                            public void onError() {
                            }
                        });
            }
        }
        //show description:
        if (getResources().getBoolean(R.bool.isTablet) && mItem.text != null && mItem.text.length() > 0 && (mDetailType == NavigationHelper.TYPE_NEWS || mDetailType == NavigationHelper.TYPE_SEARCH) ) {
            mTxtDescription.setVisibility(VISIBLE);
            mTxtDescription.setText(mItem.text);
        } else {
            mTxtDescription.setVisibility(GONE);
        }
        //show play icon
        if (mItem.isLongform() || (mItem.video_url_default != null && mItem.video_url_default.length() > 0)) {
            mImgPlay.setVisibility(VISIBLE);
        } else {
            mImgPlay.setVisibility(GONE);
        }
        //conditional stuff based on theme:
        switch (mTheme) {
            case RelatedArticlesFragment.THEME_LIGHT:
                mTxtTitle.setTextColor(getResources().getColor(R.color.neutral_04));
                mTxtDescription.setTextColor(Color.BLACK);
                break;
            case RelatedArticlesFragment.THEME_DARK:
                mTxtTitle.setTextColor(Color.WHITE);
                mTxtDescription.setTextColor(Color.WHITE);
                break;
        }
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Search results are saved to the repository and retyped as video or news. The change is
        // permanent, so later taps skip this branch, and the analytics switch below sees the new
        // type, never TYPE_SEARCH.
        if (mDetailType == NavigationHelper.TYPE_SEARCH) {
            mArticleRepository.addOrUpdate(mItem);
            if (mItem.isLongform()) {
                mDetailType = NavigationHelper.TYPE_VIDEO;
            } else {
                mDetailType = NavigationHelper.TYPE_NEWS;
            }
        }
        List<Article> sourceList = null;
        // With no listener, or one already collected, navigation receives a null source list.
        if (mListener != null && mListener.get() != null) {
            sourceList = mListener.get().getListItems();
        }
        // Navigation is skipped when the activity is gone, but the analytics below still fire.
        if (getActivity() != null) {
            if (mIsWide) {
                NavigationHelper.openNewsDetail(getActivity(), mDetailType, mItem, mImgThumb, mImgPlay, mTxtGlassboxTitle, sourceList);
            } else {
                NavigationHelper.openNewsDetail(getActivity(), mDetailType, mItem, mImgThumb, mImgPlay, mTxtTitle, sourceList);
            }
        }

        switch(mDetailType) {
            case NavigationHelper.TYPE_RELATED:
                VtmAnalyticsHelper.get(getContext()).trackEvent("read", "related-article", mItem.title, 0L);
                break;
            case NavigationHelper.TYPE_BOOKMARKS:
                VtmAnalyticsHelper.get(getContext()).trackEvent("bookmarks", "read", mItem.title, 0L);
                break;
        }
    }

    public void setDetailType(@NavigationHelper.DetailType int detailType) {
        this.mDetailType = detailType;
    }

    public void setWideThumb(boolean isWide) {
        this.mIsWide = isWide;
    }

    public void setPlayIcon(int gravity, boolean large) {
        ((LayoutParams)mImgPlay.getLayoutParams()).gravity = gravity;
        if (large) {
            mImgPlay.setImageResource(R.drawable.btn_play_big);
        } else {
            mImgPlay.setImageResource(R.drawable.btn_play);
        }
    }

    /**
     * Rewrites only the overlay title from the bound article's uppercased title with two leading
     * spaces, handing the breaking label drawable to the builder for range 0 to 1. Visibility
     * stays as bind left it.
     */
    public void setBreakingTitle() {
        SpannableStringBuilder sb = new SpannableStringBuilder(getContext(), "  " +mItem.title.toUpperCase());
        sb.image(R.drawable.lable_breaking, 0, 1);
        mTxtGlassboxTitle.setText(sb.build(), TextView.BufferType.SPANNABLE);
    }

    public NoveImageView getImgThumb() {
        return mImgThumb;
    }

    public TextView getTxtDescription() {
        return mTxtDescription;
    }

    /**
     * Switches the cell to breaking-news mode from a raw title and image URL without using a bound
     * article. Only the overlay title and image are shown, and clicks stay off until the next
     * bind. Unlike bind's request, this one uses another placeholder and does not call noFade.
     */
    public void setBreakingTitle(Activity activity, String title, String imageUrl) {
        this.mIsBreaking = true;
        SpannableStringBuilder sb = new SpannableStringBuilder(activity, "  " + title.toUpperCase());
        sb.image(R.drawable.lable_breaking, 0, 1);
        mTxtDescription.setVisibility(GONE);
        mTxtTitle.setVisibility(GONE);
        mTxtGlassboxTitle.setVisibility(VISIBLE);
        mImgOverlay.setVisibility(VISIBLE);
        mTxtGlassboxTitle.setText(sb.build(), TextView.BufferType.SPANNABLE);
        mImgPlay.setVisibility(GONE);
        // A null or empty URL leaves the thumbnail as it was.
        if (mImgThumb != null && imageUrl != null && imageUrl.length() > 0) {
            Picasso.with(getContext())
                    .load(Uri.parse(imageUrl))
                    .placeholder( R.drawable.ico_placeholder )
                    .error( R.drawable.ico_no_article_white )
                    .fit().centerCrop()
                    .into(mImgThumb, new Callback() {
                        @Override
                        public void onSuccess() {
                            //keep the loading background for 200ms before switching to the image
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mImgThumb.setBackgroundResource(0);
                                    mImgThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                }
                            }, 200);
                        }

                        @Override
                        public void onError() {
                        }
                    });
        }
        setOnClickListener(null);
    }

    /**
     * Keys each shared view by a name plus the article id. For id 42 the keys are headerThumb42
     * and title42, plus btnPlay42 when the play icon is visible. The title entry is whichever
     * title view is visible. Requires a prior bind, and the thumbnail value is null in layouts
     * without that view.
     */
    public HashMap<String, View> getSharedElements() {
        HashMap<String, View> sharedElements = new HashMap<>();
        sharedElements.put("headerThumb"+ mItem.getId(), mImgThumb);
        if (mImgPlay.getVisibility() == VISIBLE) {
            sharedElements.put("btnPlay"+mItem.getId(), mImgPlay);
        }
        if (mTxtTitle.getVisibility() == VISIBLE) {
            sharedElements.put("title"+mItem.getId(), mTxtTitle);
        } else {
            sharedElements.put("title"+mItem.getId(), mTxtGlassboxTitle);
        }
        return sharedElements;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A cell in breaking mode stays unclickable after being re-attached.
        if (!mIsBreaking) {
            setOnClickListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Re-attachment or the next bind restores the listener cleared here.
        setOnClickListener(null);
    }

    public Article getItem() {
        return mItem;
    }

    /**
     * The caller creates the weak reference, so the listener must be kept alive elsewhere for its
     * list to reach navigation.
     */
    public void setSourceListListener(WeakReference<SourceListListener> listener) {
        this.mListener = listener;
    }
}
