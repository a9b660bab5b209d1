package be.zentevan.vtm.hetnieuws.framework.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Resizes its own view (the one given here, whichever view the animation is started on) from its
 * current size to the target width and height.
 */
public class ResizeAnimation extends Animation {

    private final View mView;
    private final int mStartWidth;
    private final int mStartHeight;
    private final int mTargetWidth;
    private final int mTargetHeight;

    public ResizeAnimation(View view, int targetWidth, int targetHeight) {
        mView = view;
        mStartWidth = view.getWidth();
        mStartHeight = view.getHeight();
        mTargetWidth = targetWidth;
        mTargetHeight = targetHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = mView.getLayoutParams();
        params.width = (int) (mStartWidth + (mTargetWidth - mStartWidth) * interpolatedTime);
        params.height = (int) (mStartHeight + (mTargetHeight - mStartHeight) * interpolatedTime);
        mView.setLayoutParams(params);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
