/*
 * Shows the carousel: a ViewPager of article pages, a circle indicator and a red underline whose
 * progress follows the swipe. The pager height is 9/16 of the window's decor width, and the layout
 * adds the indicator height on top, both at creation and on every measure. While attached, the
 * layout listens on the event bus and reloads the adapter and indicator when a feed sync
 * completes.
 */
package be.zentevan.vtm.hetnieuws.ui.news.util;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.core.BusProvider;
import be.zentevan.vtm.hetnieuws.core.data.event.FeedSyncCompletedEvent;
import be.zentevan.vtm.hetnieuws.ui.news.view.RedUnderlineView;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.ui.widget.NoveViewPager;

import com.squareup.otto.Subscribe;

import me.relex.circleindicator.CircleIndicator;

public class CarouselLayout extends FrameLayout {

    private RedUnderlineView mRedlineView;

    /**
     * Height over width for a 16:9 picture.
     */
    private static final float SIZE_RATIO = 0.5625f; // 16:9
    private NoveViewPager mViewPager;
    private CircleIndicator mCircleIndicator;
    private CarouselAdapter mAdapter;
    private Activity mActivity;

    public CarouselLayout(Activity context, int height) {
        super(context);
        construct(context, height);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * For example, a 1080 px wide decor gives a 607 px pager (1080 × 0.5625 = 607.5, truncated),
     * plus the indicator height. A decor not yet laid out has width 0, leaving only the indicator
     * height until onMeasure sets the pager height again. parent is not used.
     */
    public static CarouselLayout newInstance(Activity context, ViewGroup parent) {
        Window window = context.getWindow();
        View rootView = window.getDecorView();
        int pagerHeight =  (int)(rootView.getWidth() * SIZE_RATIO);
        int heightMargin = context.getResources().getDimensionPixelSize(R.dimen.news_carousel_indicator_height);
        int height = pagerHeight + heightMargin;
        CarouselLayout view = new CarouselLayout(context, pagerHeight);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        layoutParams.setMargins(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.news_listitem_padding));
        view.setLayoutParams(layoutParams);
        return view;
    }

    private void construct(Activity context, int height) {
        mActivity = context;
        mViewPager = new NoveViewPager(context, null);
        mAdapter = new CarouselAdapter(context);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setScrollDurationFactor(3);
        mViewPager.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        addView(mViewPager);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the indicator layout to the frame and returns the
        // frame, so the lookup searches the whole carousel.
        View indicator = inflater.inflate(R.layout.news_carousel_indicator, this);
        mCircleIndicator = (CircleIndicator) indicator.findViewById(R.id.indicator_default);
        mCircleIndicator.setViewPager(mViewPager);

        mRedlineView = new RedUnderlineView(context);
        // The underline is 32 dp high, pinned to the bottom and raised 28 dp from it.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int)ScreenUtils.dp2px(getContext(), 32f), Gravity.BOTTOM);
        layoutParams.bottomMargin = (int)ScreenUtils.dp2px(getContext(), 28f);
        mRedlineView.setLayoutParams(layoutParams);
        addView(mRedlineView);
        mCircleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // positionOffset goes from 0 towards 1 as a swipe moves to the next page, so the
                // underline tracks the partial scroll.
                mRedlineView.setProgress(positionOffset);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the window's decor view, not from the measure specs.
        int width = mActivity.getWindow().getDecorView().getWidth();
        int height = (int) (width * SIZE_RATIO);
        setMeasuredDimension(width, getResources().getDimensionPixelSize(R.dimen.news_carousel_indicator_height) + height);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mViewPager.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The pager height is updated before super measures the children, so the pager is measured
        // at the current 16:9 height.
        layoutParams.height = height;
        mViewPager.setLayoutParams(layoutParams);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void reload() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mCircleIndicator != null && mViewPager != null) {
            // Setting the pager again lets the indicator pick up the adapter's new page count.
            mCircleIndicator.setViewPager(mViewPager);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with the unregister on detach, so bus events reach this view only
        // while it is attached.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onFeedSyncCompleted(FeedSyncCompletedEvent event) {
        reload();
    }
}
