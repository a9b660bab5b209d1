/*
 * Stands in for the open-source library net.ypresto.recyclerview.absolutelayoutmanager
 * (AbsoluteLayoutManager), which no repository here serves. Written from its callers in
 * co.selrania.android.scheduleview: it lays each item out at the Rect its LayoutProvider gives,
 * offset by the scroll position, and scrolls both ways within the provider's content size.
 */
package net.ypresto.recyclerview.absolutelayoutmanager;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class AbsoluteLayoutManager extends RecyclerView.LayoutManager {

    private final LayoutProvider mLayoutProvider;
    private final Rect mInsets = new Rect();
    private boolean mPrepared;
    private int mScrollX;
    private int mScrollY;

    public AbsoluteLayoutManager(LayoutProvider layoutProvider) {
        mLayoutProvider = layoutProvider;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        mLayoutProvider.prepareLayout();
        mPrepared = true;
        // The content may have shrunk since the last pass
        mScrollX = Math.min(mScrollX, maxScrollX());
        mScrollY = Math.min(mScrollY, maxScrollY());
        fill(recycler, state);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (!mPrepared) {
            return 0;
        }
        int scrollX = Math.max(0, Math.min(mScrollX + dx, maxScrollX()));
        int consumed = scrollX - mScrollX;
        mScrollX = scrollX;
        fill(recycler, state);
        return consumed;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (!mPrepared) {
            return 0;
        }
        int scrollY = Math.max(0, Math.min(mScrollY + dy, maxScrollY()));
        int consumed = scrollY - mScrollY;
        mScrollY = scrollY;
        fill(recycler, state);
        return consumed;
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return mScrollX;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return mScrollY;
    }

    private int maxScrollX() {
        return Math.max(0, mLayoutProvider.getScrollContentWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private int maxScrollY() {
        return Math.max(0, mLayoutProvider.getScrollContentHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    /**
     * Lays out the items in the visible part of the content; views no longer visible go back to
     * the recycler.
     */
    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        Rect visible = new Rect(mScrollX, mScrollY,
                mScrollX + getWidth() - getPaddingLeft() - getPaddingRight(),
                mScrollY + getHeight() - getPaddingTop() - getPaddingBottom());
        for (LayoutProvider.LayoutAttribute attribute : mLayoutProvider.getLayoutAttributesInRect(visible)) {
            // The provider's data may be ahead of the adapter for one pass
            if (attribute.mPosition >= state.getItemCount()) {
                continue;
            }
            View child = recycler.getViewForPosition(attribute.mPosition);
            addView(child);
            Rect rect = attribute.mRect;
            calculateItemDecorationsForChild(child, mInsets);
            child.measure(
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, rect.width() - mInsets.left - mInsets.right), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, rect.height() - mInsets.top - mInsets.bottom), View.MeasureSpec.EXACTLY));
            int left = getPaddingLeft() + rect.left - mScrollX;
            int top = getPaddingTop() + rect.top - mScrollY;
            layoutDecorated(child, left, top, left + rect.width(), top + rect.height());
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    /**
     * Tells the layout manager where each item goes, in content coordinates.
     */
    public abstract static class LayoutProvider {

        /**
         * Called at the start of each layout pass, before any other call of the pass.
         */
        public abstract void prepareLayout();

        public abstract int getScrollContentWidth();

        public abstract int getScrollContentHeight();

        public abstract List<LayoutAttribute> getLayoutAttributesInRect(Rect rect);

        public abstract LayoutAttribute getLayoutAttributeForItemAtPosition(int position);

        public static class LayoutAttribute {
            private final int mPosition;
            private final Rect mRect;

            public LayoutAttribute(int position, Rect rect) {
                mPosition = position;
                mRect = rect;
            }

            public boolean isIntersectWithRect(Rect rect) {
                return Rect.intersects(mRect, rect);
            }
        }
    }
}
