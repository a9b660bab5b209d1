/*
 * Cross-fades ViewPager pages: each visible page is held in place against the pager's scroll while
 * its alpha falls and its size shrinks with distance from the center. position is the page's
 * offset in page widths, which is 0 when the page is centered and -1 or 1 when it is a full page
 * away.
 */
package co.selrania.android.ui.animation.pagetransformer;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Interpolator;

import co.selrania.android.ui.animation.interpolator.ExponentialInterpolator;

public class FadePageTransformer implements ViewPager.PageTransformer {

    /**
     * This is the scale reached at a full page away; the scale grows linearly back to 1 at the
     * center.
     */
    private float mMinScale = 0.75f;
    /**
     * Maps distance from the center to how much alpha is removed; setInterpolator can replace it.
     */
    private Interpolator mInterpolator = new ExponentialInterpolator(0.5f);

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setMinScale(float minScale) {
        mMinScale = minScale;
    }

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();

        // Pages beyond one page width only have their alpha set, so their visibility, translation
        // and scale keep the values from their last in-range call.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.setAlpha(0);

        } else if (position < 0) { // [-1,0)
            // This page is moving out to the left

            float alpha = 1 - mInterpolator.getInterpolation(Math.abs(position));

            page.setAlpha(alpha);

            // Fully transparent pages are set to GONE and are shown again once alpha rises above
            // zero.
            if( alpha == 0 )
                page.setVisibility(View.GONE);
            else
                page.setVisibility(View.VISIBLE);

            // Cancels the pager's horizontal slide, so pages stack in place and only fade and
            // scale.
            page.setTranslationX(-position * pageWidth);

            // With the default 0.75 at position -0.5, the scale is 0.75 + 0.25 * 0.5 = 0.875.
            float scaleFactor = mMinScale + (1 - mMinScale) * (1 - Math.abs(position));

            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);

        } else if (position <= 1) { // [0,1]
            // This page is moving out to the right

            float alpha = 1 - mInterpolator.getInterpolation(position);

            // Mirrors the left branch; position is already non-negative here, so alpha needs no
            // abs.
            page.setAlpha(alpha);

            if( alpha == 0 )
                page.setVisibility(View.GONE);
            else
                page.setVisibility(View.VISIBLE);

            page.setTranslationX(-position * pageWidth);

            float scaleFactor = mMinScale + (1 - mMinScale) * (1 - Math.abs(position));

            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setAlpha(0);
        }
    }
}
