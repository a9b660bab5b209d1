package co.selrania.android.ui.animation.pagetransformer;

import android.support.annotation.FloatRange;
import android.support.v4.view.ViewPager;
import android.view.View;

import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

/**
 * Shrinks and fades pages as they move off centre. The position is corrected for the pager's left
 * padding.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    public final static float DEFAULT_MINSCALE = 0.85f; // 85%
    public final static float DEFAULT_MINALPHA = 0.5f;

    private float mMinScale = DEFAULT_MINSCALE;
    private float mMinAlpha = DEFAULT_MINALPHA;

    public ZoomOutPageTransformer() {
    }

    /**
     * Constructs a transformer with given min scale and min alpha
     *
     * @param minScale
     * @param minAlpha
     */
    public ZoomOutPageTransformer(@FloatRange(from = 0, to = 1) float minScale,
                                  @FloatRange(from = 0, to = 1) float minAlpha) {
        this.mMinScale = minScale;
        this.mMinAlpha = minAlpha;
    }

    public void setMinScale(@FloatRange(from = 0, to = 1) float minScale) {
        mMinScale = minScale;
    }

    public void setMinAlpha(@FloatRange(from = 0, to = 1) float minAlpha) {
        mMinAlpha = minAlpha;
    }

    @Override
    public void transformPage(View view, float position) {
        // The parent must be a ViewPager, or the cast throws ClassCastException.
        ViewPager parent = (ViewPager) view.getParent();
        int parentWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        int parentHeight = parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
        float originalPosition = position;
        // Subtracts the left padding as a fraction of content width. For example, padding 100 and
        // width 800 subtract 0.125.
        position = (position - (float) parent.getPaddingLeft() / parentWidth);

        // This logs on every call, for every page on every scroll frame.
        ServiceProvider.get(LoggingService.class).log(this, "Position: " + originalPosition + " => " + position);

        if (position < -1) {
            // This page is way off-screen to the left.
            view.setScaleX(mMinScale);
            view.setScaleY(mMinScale);
            // Matches what the in-range branch gives at ±1, so there is no jump at the edge.
            view.setAlpha(mMinAlpha);
        } else if(position <= 1) {
            // Modify the default slide transition to shrink the page as well.
            float scaleFactor = Math.max(mMinScale, 1 - Math.abs(position));
            // Here scaleFactor is held at mMinScale or above. The default 0.85 is reached once
            // |position| is 0.15.
            float vrMargin    = parentHeight * (1 - scaleFactor) / 2;
            float hrMargin    = parentWidth * (1 - scaleFactor) / 2;

            if (position < 0) {
                // Pulls the page toward centre by the horizontal margin lost to scaling, less half
                // the vertical margin.
                view.setTranslationX(hrMargin - vrMargin / 2);
            } else {
                view.setTranslationX(-hrMargin + vrMargin / 2);
            }

            // Scale the page down (between MIN_SCALE and 1).
            view.setScaleX(scaleFactor);
            // The alpha set next maps mMinScale to mMinAlpha and 1 to 1. Defaults at scale 0.925
            // give 0.75. The ratio needs mMinScale below 1.
            view.setScaleY(scaleFactor);

            // Fade the page relative to its size.
            view.setAlpha(mMinAlpha + (scaleFactor - mMinScale) / (1 - mMinScale) * (1 - mMinAlpha));
        } else {
            // This page is way off-screen to the right.
            view.setScaleX(mMinScale);
            view.setScaleY(mMinScale);
            view.setAlpha(mMinAlpha);
        }
    }
}
