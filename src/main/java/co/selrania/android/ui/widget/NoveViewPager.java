/*
 * Extends ViewPager with two switches. setPagingEnabled gates both touch callbacks, so a disabled
 * pager neither intercepts nor handles touches. The first setScrollDurationFactor call swaps
 * ViewPager's private scroller by reflection for a DurationScroller that scales every startScroll
 * duration; later calls only change the factor.
 */
package co.selrania.android.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager whose swiping can be switched off and whose page scrolls can be slowed down.
 */
public class NoveViewPager extends ViewPager {

    private boolean mPagingEnabled = true;
    /**
     * Null until the first factor is set; until then ViewPager's own scroller is used.
     */
    private DurationScroller mScroller;

    public NoveViewPager(Context context) {
        super(context);
    }

    public NoveViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When disabled, touches no longer move the pages; setCurrentItem still does.
     */
    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    /**
     * Multiplies the duration of every page scroll, e.g. 3 makes them three times as slow.
     */
    public void setScrollDurationFactor(double factor) {
        if (mScroller == null) {
            mScroller = new DurationScroller(getContext());
            try {
                Field field = ViewPager.class.getDeclaredField("mScroller");
                // The field is private, so access is opened first.
                field.setAccessible(true);
                field.set(this, mScroller);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("ViewPager has no scroller to replace", e);
            }
        }
        mScroller.mFactor = factor;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled, ViewPager never sees the event, so the touch stays with the children.
        return mPagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mPagingEnabled && super.onTouchEvent(event);
    }

    private static class DurationScroller extends Scroller {
        private static final Interpolator DECELERATE = new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                // Quintic ease-out (t - 1)^5 + 1: 0 maps to 0, 1 to 1, 0.5 to 0.96875.
                t -= 1.0f;
                return t * t * t * t * t + 1.0f;
            }
        };

        double mFactor = 1;

        DurationScroller(Context context) {
            super(context, DECELERATE);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The cast truncates, e.g. 250 ms times 1.5 gives 375, times 3 gives 750.
            super.startScroll(startX, startY, dx, dy, (int) (duration * mFactor));
        }
    }
}
