/*
 * A cell of the now list that resizes between a contracted size and an expanded 16:9 size
 * according to the margins passed to bind, fading the overlay, play icon and underline and scaling
 * the title as it grows. Sizes start from dimension resources and are recomputed from the real
 * width or height on the first global layout, which then repeats bind with the stored arguments.
 * Clicks open the article detail, and the setBreakingTitle methods turn the cell into a breaking
 * item.
 */
package be.zentevan.vtm.hetnieuws.ui.now;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.NavigationHelper;
import be.zentevan.vtm.hetnieuws.core.analytics.VtmAnalyticsHelper;
import be.zentevan.vtm.hetnieuws.core.model.ArticleHelper;
import be.zentevan.vtm.hetnieuws.ui.news.NewsListItem;
import be.zentevan.vtm.hetnieuws.ui.news.view.RedUnderlineView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.ui.text.SpannableStringBuilder;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NowListItem extends FrameLayout implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    @InjectView(R.id.listitem_thumb)
    ImageView mImgThumb;
    @InjectView(R.id.listitem_title)
    TextView mTxtTitle;
    @InjectView(R.id.listitem_overlay)
    View mOverlay;
    @InjectView(R.id.listitem_play)
    ImageView mImgPlay;
    @InjectView(R.id.redUnderlineView) @Optional
    RedUnderlineView mRedUnderlineView;

    /**
     * Formats creation times as hour dot minute, for example 14.05.
     */
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH.mm", Locale.ENGLISH);
    private Article mItem;
    private int mPosition;

    private int mOrientation = LinearLayout.VERTICAL;
    private Activity mActivity;

    /**
     * Contracted length along the scroll axis; in horizontal mode it is set to the expanded length
     * divided by 2.5.
     */
    private float size;
    private float expandedSize;

    /**
     * Last margins passed to bind, kept so onGlobalLayout can rebind with the new sizes.
     */
    private float startMargin;
    private float endMargin;
    /**
     * Held weakly, so this view doesn't keep the listener alive and the reference may be cleared.
     */
    private WeakReference<NewsListItem.SourceListListener> mListener;

    private float mSizeDifference;

    public NowListItem(Context context) {
        super(context);
    }

    public NowListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NowListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NowListItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);

        size = (float) getResources().getDimensionPixelSize(R.dimen.now_listitem_contracted_height);
        expandedSize = (float) getResources().getDimensionPixelSize(R.dimen.now_listitem_expanded_height);
        mSizeDifference = expandedSize - size;
        // Only takes effect if setOrientation ran before inflation finished; onGlobalLayout
        // recomputes it either way.
        if (mOrientation == LinearLayout.HORIZONTAL) {
            size = expandedSize / 2.5f;
        }

        setOnClickListener(this);

        // initial state is expanded
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // One-shot: removed at once so later layouts don't recompute sizes and rebind.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // expanded size follows a 16:9 ratio
        if (mOrientation == LinearLayout.VERTICAL) {
            // Example: width 1080 gives (int)(607.5 + 0.5) = 608; horizontally, height 300 gives
            // (int)(533.33 + 0.5) = 533 and size 213.2.
            expandedSize = (int) (((getWidth() * 9f / 16f) + 0.5f));
        } else {
            expandedSize = (int) (((getHeight() * 16f / 9f) + 0.5f));
        }

        // contracted size in horizontal mode
        if (mOrientation == LinearLayout.HORIZONTAL) {
            size = expandedSize / 2.5f;
        }

        // recompute difference
        mSizeDifference = expandedSize - size;

        // render
        bind(mActivity, mItem, mPosition, this.startMargin, this.endMargin);
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public void bindInitial(Activity activity, Article video, int position) {
        // Position 0 starts expanded: start 0 lies within 0..expandedSize, so innerOffset is 1.
        // Other positions get Integer.MAX_VALUE as end margin, which exceeds size plus
        // expandedSize and yields the contracted state.
        if (position == 0)
            bind(activity, video, position, 0, expandedSize);
        else
            bind(activity, video, position, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void bind(Activity activity, Article video, int position, final float startMargin, final float endMargin) {
        mActivity = activity;
        this.startMargin = startMargin;
        this.endMargin = endMargin;

        // Text and thumbnail are only rebuilt when the article id changes; the same article merely
        // resizes.
        if (mItem == null || !mItem.getId().equals(video.getId())) {

            if (video != null) {
                mItem = video;
                mPosition = position;
                // created_timestamp is multiplied by 1000, turning seconds into the milliseconds
                // Date expects.
                ArticleHelper.setSpannableTitle(video, mTxtTitle, mTimeFormat.format(new Date(video.created_timestamp * 1000L)));

                // Cleared first so a reused cell doesn't show the previous picture while Picasso
                // loads.
                mImgThumb.setImageDrawable(null);

                String thumborUrl = "";

                if (mItem.image != null) {
                    thumborUrl = mItem.image.getImage("large");
                }

                if (mOrientation == LinearLayout.VERTICAL) {
                    Picasso
                            .with(getContext())
                            .load(Uri.parse(thumborUrl))
                            .resize(getWidth(), (int) (expandedSize))
                            .into(mImgThumb);
                } else {
                    Picasso
                            .with(getContext())
                            .load(Uri.parse(thumborUrl))
                            .resize((int) (expandedSize), getHeight())
                            .into(mImgThumb);
                }
            }

        }

        // compute the current item size
        float innerOffset;
        float currentSize;
        // innerOffset runs from 0 (contracted) to 1 (expanded). A start margin within
        // 0..expandedSize gives 1 minus start/expanded, otherwise end/expanded is used. Example:
        // size 160, expandedSize 400, start 100 gives 0.75 and currentSize (int)(160.5 + 0.75 ×
        // 240) = 340.
        if (endMargin >= size + expandedSize) {
            innerOffset = 0f;
            currentSize = size;
        } else {
            if (startMargin <= expandedSize && startMargin >= 0) {
                innerOffset = 1f - startMargin / expandedSize;
            } else {
                innerOffset = endMargin / expandedSize;
            }
            currentSize = (int) (size + 0.5f + innerOffset * mSizeDifference);
        }

        if (mRedUnderlineView != null) {
            mRedUnderlineView.setSingleLineOnly(true);
            mRedUnderlineView.setProgress(innerOffset);
        }

        // set the alpha attributes to get a gradual fade in/out
        mOverlay.setAlpha(1f - innerOffset);
        // The play icon fades in only for articles with a non-empty default video URL; others keep
        // it hidden.
        if (mItem != null && mItem.video_url_default != null && mItem.video_url_default.length() > 0)
            mImgPlay.setAlpha(innerOffset);
        else
            mImgPlay.setAlpha(0f);

        // adjust the title textsize
        if (mOrientation == LinearLayout.VERTICAL) {
            // Scale goes from 2/3 contracted to 1 expanded; scaling is around the centre, so the
            // translations shift by half the lost width and height to keep the top-left corner
            // fixed. Example: width 300 at scale 0.75 moves the title 37.5 px left.
            float scale = (0.6666667f + innerOffset * 0.33333334f);
            mTxtTitle.setScaleX(scale);
            mTxtTitle.setScaleY(scale);

            mTxtTitle.setTranslationX(-mTxtTitle.getWidth() * (1f - scale) / 2f);
            mTxtTitle.setTranslationY(-mTxtTitle.getHeight() * (1f - scale) / 2f);


        } else {
            // Text alpha rises from 200 contracted to 255 expanded.
            mTxtTitle.setTextColor(Color.argb((int) (200f + 55f * innerOffset), 255, 255, 255));
            float scale = (0.6666667f + innerOffset * 0.33333334f);

            // when scaling down, text does not fill the complete small box anymore
            if (mTxtTitle.getLayoutParams() != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTxtTitle.getLayoutParams();
                // The title is widened by 1/scale so that, once scaled, it spans currentSize, and
                // scale is recomputed from the rounded width. Example: currentSize 280, scale
                // 0.8333 gives width 336 and scale 280/336.
                params.width = (int) (1f / scale * currentSize);
                scale = currentSize / ((float) params.width);
                mTxtTitle.setLayoutParams(params);
            }

            mTxtTitle.setScaleX(scale);
            mTxtTitle.setScaleY(scale);

            // no matter how much the item scales, align it in the top the left
            mTxtTitle.setTranslationX(-mTxtTitle.getWidth() * (1f - scale) / 2f);
            mTxtTitle.setTranslationY(-mTxtTitle.getHeight() * (1f - scale) / 2f);
        }


        // update the layout parameters, regardless
        if ((mOrientation == LinearLayout.VERTICAL && getHeight() != currentSize) || (getWidth() != currentSize)) {
            // Only the length along the scroll axis is changed; the cross size stays as the parent
            // set it.
            ViewGroup.LayoutParams params = getLayoutParams();
            if (mOrientation == LinearLayout.VERTICAL)
                params.height = (int) currentSize;
            else
                params.width = (int) currentSize;

            // apply it
            this.setLayoutParams(params);

            // and re-set the title so it is laid out again
            mTxtTitle.setText(mTxtTitle.getText());
            mTxtTitle.postInvalidate();
        }
    }

    /**
     * Called when view is clicked.
     */
    @Override
    public void onClick(View v) {
        List<Article> items = null;
        // items stays null when no listener was set or it has been collected, and openNewsDetail
        // then receives null.
        if (mListener != null && mListener.get() != null)
            items = mListener.get().getListItems();

        Article mVideo = mItem;
        VtmAnalyticsHelper.get(mActivity).trackEvent("now", "showdetail", mVideo.getId(), 0L);
        NavigationHelper.openNewsDetail(mActivity, NavigationHelper.TYPE_NEWS, mVideo, mImgThumb, mImgPlay, mTxtTitle, items);
    }

    /**
     * Shows the item's title as a breaking title.
     */
    public void setBreakingTitle() {
        // Needs mItem, so bind must have run first; the label drawable covers range 0 to 1, the
        // first of the two leading spaces.
        SpannableStringBuilder builder = new SpannableStringBuilder(mActivity, "  " + mItem.title.toUpperCase());
        builder.image(R.drawable.lable_breaking, 0, 1);
        mTxtTitle.setText(builder.build(), TextView.BufferType.SPANNABLE);
    }

    /**
     * Shows the given title and image as a breaking item, without click handling.
     */
    public void setBreakingTitle(Activity activity, String title, String imageUrl) {
        // Uses the passed activity rather than mActivity, so it works on a cell that was never
        // bound.
        SpannableStringBuilder builder = new SpannableStringBuilder(activity, "  " + title.toUpperCase());
        builder.image(R.drawable.lable_breaking, 0, 1);
        mTxtTitle.setText(builder.build(), TextView.BufferType.SPANNABLE);

        mImgPlay.setVisibility(View.GONE);

        if (imageUrl != null && imageUrl.length() > 0) {
            // Shows a placeholder while loading and an error drawable on failure, fitting and
            // centre-cropping into the thumbnail.
            Picasso.with(getContext()).load(Uri.parse(imageUrl)).placeholder(R.drawable.ico_notification_small).error(R.drawable.ico_no_article_white).fit().centerCrop().into(mImgThumb, new Callback() {
                @Override
                public void onSuccess() {
                    new Handler().postDelayed(new Runnable() {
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
        // Removes click handling, so a breaking cell doesn't open a detail screen.
        setOnClickListener(null);
    }

    public void setSourceListListener(WeakReference<NewsListItem.SourceListListener> listener) {
        mListener = listener;
    }
}
