package co.selrania.android.ui.animation.interpolator;

import android.view.animation.Interpolator;

/**
 * Raises the input to the given exponent: below 1 the curve starts fast and slows down, above 1
 * it starts slow.
 */
public class ExponentialInterpolator implements Interpolator {

    private final float mExponent;

    public ExponentialInterpolator(float exponent) {
        mExponent = exponent;
    }

    @Override
    public float getInterpolation(float input) {
        return (float) Math.pow(input, mExponent);
    }
}
