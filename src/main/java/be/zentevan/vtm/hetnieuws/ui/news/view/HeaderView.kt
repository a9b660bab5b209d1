/*
 * Scales and offsets the background image of the child with id imgBackground through an image
 * matrix, recomputed after inflation and on each size change. Both callbacks go through
 * updateImage, which reads the image's current drawable and does nothing while it has none.
 */
package be.zentevan.vtm.hetnieuws.ui.news.view

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet

import be.zentevan.vtm.hetnieuws.R

import co.selrania.android.ui.widget.NoveFrameLayout
import co.selrania.android.ui.widget.NoveImageView

class HeaderView @JvmOverloads constructor(ctx: Context,
                                           attrs: AttributeSet? = null,
                                           defStyleAttr: Int = 0)
    : NoveFrameLayout(ctx, attrs, defStyleAttr) {
    override fun onFinishInflate() {
        super.onFinishInflate()

        updateImage(width, height)
    }

    /**
     * Runs whenever the layout size changes, so the matrix follows the new height and width.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        updateImage(h, w)
    }

    /**
     * Takes height first, then width. Scale is the larger of h/intrinsicHeight and
     * w/intrinsicWidth, so the scaled drawable covers both dimensions. For example, a 200x100
     * drawable in a 100x100 view gives scale 1.0, leaving 100 px of overflow in width.
     */
    private fun updateImage(h: Int, w: Int) {
        val imgBackground = findViewById<NoveImageView>(R.id.imgBackground)
        val drawable = imgBackground.drawable
        if (drawable != null) {
            val matrix = Matrix()
            val intrinsicWidth = drawable.intrinsicWidth
            val intrinsicHeight = drawable.intrinsicHeight
            val scale: Float
            if (intrinsicWidth*h > intrinsicHeight*w) {
                scale = h/intrinsicHeight.toFloat()
            } else {
                scale = w/intrinsicWidth.toFloat()
            }
            // The translation is applied before the scale, so postScale also multiplies it:
            // intrinsicHeight 300, h 200 and scale 1.5 give a shift of -150 px.
            matrix.postTranslate(0.0f, -Integer.valueOf(intrinsicHeight - h).toFloat())
            matrix.postScale(scale, scale)

            val imgBackground = findViewById<NoveImageView>(R.id.imgBackground)
            imgBackground.setImageMatrix(matrix)
        }
    }
}
