package co.selrania.android.scheduleview.decorations;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import co.selrania.android.scheduleview.Orientation;

/**
 * Decoration to allow content of a layout inside a header to always stick. This will stop a view from disappearing
 * behind a screen edge.
 */
public abstract class StickyContentDecoration extends RecyclerView.ItemDecoration {

    private int mOrientation;

    /**
     * Shifts each child's content view so it stays at the padded leading edge while part of the
     * child is still visible.
     */
    public StickyContentDecoration(@Orientation int orientation) {
        super();
        mOrientation = orientation;
    }

    /**
     * Seek the view of interest inside the given item view.
     * @param itemView view that is a root view of the sticky header
     * @return view of interest
     */
    @Nullable
    abstract public View findContentView(View itemView);

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Offsets are measured against the padded edge, not the view's outer edge.
        int contentPadding;
        if (mOrientation == Orientation.HORIZONTAL) {
            contentPadding = parent.getPaddingLeft();
        } else {
            contentPadding = parent.getPaddingTop();
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int overhang;
            int overhangLength;
            if (mOrientation == Orientation.HORIZONTAL) {
                // A negative value is how far the child starts before the padded edge.
                overhang = child.getLeft() - contentPadding;
                overhangLength = child.getWidth();
            } else {
                overhang = child.getTop() - contentPadding;
                overhangLength = child.getHeight();
            }
            // Zero is applied too when no shift is needed, so a recycled view never keeps an older
            // shift.
            int offset = 0;
            // Shift only while some of the child is still visible. For example, left 10, padding
            // 16 and width 200 gives an overhang of -6 and a shift of 6.
            if (overhang < 0 && ((overhangLength + overhang) > 0)) {
                offset = Math.abs(overhang);
            }
            View contentView = findContentView(child);
            // Children without a matching content view are left untouched.
            if (contentView != null) {
                if (mOrientation == Orientation.HORIZONTAL) {
                    contentView.setTranslationX(offset);
                } else {
                    contentView.setTranslationY(offset);
                }
            }
        }
        super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

    }

}
