/*
 * A horizontally scrolling row of tab labels, one per ViewPager page, that keeps the selected
 * label marked and in view. Every constructor runs init, which adds a single horizontal
 * LinearLayout to hold the tabs. setViewPager becomes the pager's page change listener and
 * rebuilds the tabs from the adapter's titles, each with a click handler that switches pages.
 * onPageSelected moves the selected state and scrolls the strip so the new tab is fully visible.
 * mSelectedItem tracks the one selected tab across these calls.
 */
package be.zentevan.vtm.hetnieuws.ui.news.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;

/**
 * Header TabBar view in news section.
 */
public class TabsStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private ViewPager mViewPager;
    private LinearLayout mLinearLayout;

    private TextView mSelectedItem;

    public TabsStrip(Context context) {
        super(context);
        init();
    }

    public TabsStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabsStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TabsStrip(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    private void init() {
        mLinearLayout = new LinearLayout(getContext());
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The tab row fills the width and has the fixed height given by news_tabbar_height.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.news_tabbar_height));
        mLinearLayout.setLayoutParams(layoutParams);

        addView(mLinearLayout);

        // Opaque black, with the alpha byte FF.
        setBackgroundColor(0xFF000000);
        setHorizontalScrollBarEnabled(false);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // setOnPageChangeListener replaces any listener set on the pager before.
        mViewPager.setOnPageChangeListener(this);

        // The pager must already have an adapter, because its page count and titles drive the tabs
        // built below.
        PagerAdapter pagerAdapter = mViewPager.getAdapter();

        // Dropping the old tabs allows setViewPager to be called again without duplicates.
        mLinearLayout.removeAllViews();

        for (int i = 0, l = pagerAdapter.getCount(); i < l; i++) {
            TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.news_tab_item, mLinearLayout, false);
            view.setText(pagerAdapter.getPageTitle(i));

            final int index = i;

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null) {
                        // Animates only jumps of at most three pages: from page 2 to 5 scrolls
                        // smoothly, while from 0 to 4 it switches directly.
                        boolean smoothScroll = Math.abs(mViewPager.getCurrentItem() - index) <= 3;
                        mViewPager.setCurrentItem(index, smoothScroll);
                    }
                }
            });

            mLinearLayout.addView(view);
        }

        // getChildAt returns null for an index outside the children, e.g. with an empty adapter,
        // and then no tab is marked.
        TextView currentTab = (TextView) mLinearLayout.getChildAt(mViewPager.getCurrentItem());

        // The previous tab was removed above but may still show as selected, so it is cleared
        // unless it is the same view.
        if (mSelectedItem != null && mSelectedItem != currentTab) {
            mSelectedItem.setSelected(false);
        }

        mSelectedItem = currentTab;

        if (mSelectedItem != null) {
            mSelectedItem.setSelected(true);
        }
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        TextView selectedItem = (TextView) mLinearLayout.getChildAt(position);

        // Only acts when a tab is already selected and the new one differs; while mSelectedItem is
        // null the selection is left unchanged.
        if (mSelectedItem != null && mSelectedItem != selectedItem) {
            mSelectedItem.setSelected(false);
            mSelectedItem = selectedItem;
            selectedItem.setSelected(true);

            // Scroll so selected tab is visible

            Rect visibleArea = new Rect();
            // The drawing rect is in scrolled content coordinates: left is the scroll offset and
            // right is that offset plus the width.
            getDrawingRect(visibleArea);

            // The tab's x is relative to the LinearLayout, which starts at the content origin, so
            // it can be compared with the drawing rect.
            float leftX = selectedItem.getX();
            float rightX = leftX + selectedItem.getWidth();

            // With a visible range of 300..1000, a tab at 200..400 scrolls by -100 and a tab at
            // 900..1100 scrolls by +100; a tab fully inside does not scroll.
            if (visibleArea.left >= leftX) {
                // Scroll left
                smoothScrollBy((int) (leftX - visibleArea.left), 0);
            } else if (visibleArea.right <= rightX) {
                // Scroll right
                smoothScrollBy((int) (rightX - visibleArea.right), 0);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
