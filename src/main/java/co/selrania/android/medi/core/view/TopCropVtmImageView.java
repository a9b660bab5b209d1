/*
 * Image view that scales its drawable uniformly so it covers the padded view area, keeping the
 * top-left corner in place and cropping whatever overflows to the right or bottom. The scale is
 * recomputed in setFrame each time the view's bounds are set.
 */
package co.selrania.android.medi.core.view;

import android.content.Context;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopCropVtmImageView extends VtmImageView {
    public TopCropVtmImageView(@NonNull Context context) {
        super(context);
        init();
    }

    public TopCropVtmImageView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopCropVtmImageView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // setImageMatrix only takes effect with the MATRIX scale type.
        setScaleType(ImageView.ScaleType.MATRIX); //required
    }

    @Override
    protected boolean setFrame(int frameLeft, int frameTop, int frameRight, int frameBottom) {
        // Scale the drawable to cover the view, anchored at the top left
        if (getDrawable() != null) {
            Matrix imageMatrix = getImageMatrix();

            int paddingWidth = (frameRight - frameLeft) - getPaddingLeft() - getPaddingRight();
            int paddingHeight = (frameBottom - frameTop) - getPaddingTop() - getPaddingBottom();
            int drawabbleWidth = getDrawable().getIntrinsicWidth();
            int drawableHeight = getDrawable().getIntrinsicHeight();


            float scale;
            // Compares aspect ratios by cross-multiplying; e.g. a 200x100 drawable in a 100x100
            // area gives 20000 > 10000, so scale is 100/100 = 1 and the extra 100 px of width are
            // cropped.
            if (drawabbleWidth * paddingHeight > drawableHeight * paddingWidth) {
                scale = (float) paddingHeight / (float) drawableHeight;
            } else {
                scale = (float) paddingWidth / (float) drawabbleWidth;
            }


            // Only a scale is set, with no translation, so the image stays anchored at the top
            // left.
            imageMatrix.setScale(scale, scale);
            setImageMatrix(imageMatrix);
        }

        return super.setFrame(frameLeft, frameTop, frameRight, frameBottom);
    }
}
