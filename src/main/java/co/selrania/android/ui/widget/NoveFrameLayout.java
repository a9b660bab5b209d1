package co.selrania.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame layout of the maker's widget set; open for subclasses. Given an aspect ratio, it takes the
 * dominant measurement (0 = width, 1 = height) from its parent and derives the other from it:
 * the other = the dominant one times the ratio.
 */
public class NoveFrameLayout extends FrameLayout {
    private int mDominantMeasurement;
    private float mAspectRatio;

    public NoveFrameLayout(Context context) {
        super(context);
    }

    public NoveFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoveFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDominantMeasurement(int dominantMeasurement) {
        mDominantMeasurement = dominantMeasurement;
        requestLayout();
    }

    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAspectRatio > 0) {
            if (mDominantMeasurement == 0) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(width * mAspectRatio), MeasureSpec.EXACTLY);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            } else {
                int height = MeasureSpec.getSize(heightMeasureSpec);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(height * mAspectRatio), MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
