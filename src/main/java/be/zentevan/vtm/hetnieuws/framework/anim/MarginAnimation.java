/*
 * Moves a view by animating its left and top margins in a straight line, from the margins read at
 * construction to the targets, and sets the layout params again on each frame.
 */
package be.zentevan.vtm.hetnieuws.framework.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's left and top margins from their current values to the given ones.
 */
public class MarginAnimation extends Animation {

    private final View mView;
    private final int mStartLeft;
    private final int mStartTop;
    private final int mTargetLeft;
    private final int mTargetTop;

    public MarginAnimation(View view, int targetLeftMargin, int targetTopMargin) {
        mView = view;
        // The view must already have MarginLayoutParams, or this cast throws ClassCastException;
        // start values are read now, not when the animation starts.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        mStartLeft = params.leftMargin;
        mStartTop = params.topMargin;
        mTargetLeft = targetLeftMargin;
        mTargetTop = targetTopMargin;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
        // A linear blend that is cast to int truncates: going from 0 to 100, time 0.505 gives
        // 50.5, which becomes 50.
        params.leftMargin = (int) (mStartLeft + (mTargetLeft - mStartLeft) * interpolatedTime);
        params.topMargin = (int) (mStartTop + (mTargetTop - mStartTop) * interpolatedTime);
        mView.setLayoutParams(params);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
