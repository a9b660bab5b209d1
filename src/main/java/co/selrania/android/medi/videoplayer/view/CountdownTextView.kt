/*
 * Shows centred white text over a ring made of two parts: a grey circle as the track and a white
 * arc whose sweep follows setProgress. Stroke widths, arc bounds and padding all scale with the
 * view's width. They can only be computed after layout, so updateConfig runs at construction and
 * again each time the view becomes visible.
 */
package co.selrania.android.medi.videoplayer.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.support.annotation.FloatRange
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

class CountdownTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    private var mProgress: Float = 0.toFloat()
    private val mPaint: Paint
    private val mProgressPaint: Paint
    private var mOval: RectF? = null


    init {
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mPaint.color = Color.GRAY
        mPaint.style = Paint.Style.STROKE

        mProgressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mProgressPaint.color = Color.WHITE
        mProgressPaint.style = Paint.Style.STROKE

        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER

        updateConfig()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE) {
            updateConfig()
        }
    }

    private fun updateConfig() {
        // Before layout the width is 0, so sizing waits for a global layout pass. The listener
        // removes itself once it sees a non-zero width. Until then setDimensions still runs on
        // every pass, using zero sizes.
        if (width == 0) {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (width != 0) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                    setDimensions()
                }
            })
        } else {
            setDimensions()
        }
    }

    private fun setDimensions() {
        val strokeWidthPx = (width * 0.05f).toInt()
        mPaint.strokeWidth = strokeWidthPx.toFloat()

        // For a 100 by 100 view: the stroke is 5 px and the progress stroke is 5.5 px. The arc
        // bounds span 10 to 90 on each axis, and the padding is 10 px on every side.
        mOval = RectF(width * 0.1f, height * 0.1f, width * 0.9f, height * 0.9f)
        mProgressPaint.strokeWidth = strokeWidthPx * 1.1f
        setPadding(2 * strokeWidthPx, 2 * strokeWidthPx, 2 * strokeWidthPx, 2 * strokeWidthPx)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle((width / 2).toFloat(), (height / 2).toFloat(), height * 0.4f, mPaint)
        // The sweep is progress times 3.6 minus 360 degrees, starting from the top. At 0% it is
        // -360, at 25% it is -270 and at 100% it is 0. mOval must have been set by setDimensions
        // before this runs.
        canvas.drawArc(mOval!!, -90f, (mProgress * 3.6 - 360.0).toFloat(), false, mProgressPaint)
    }

    /**
     * Only stores the value. The ring changes at the next draw, which the caller has to trigger.
     */
    fun setProgress(@FloatRange(from = 0.0, to = 100.0) progressInPercent: Float) {
        this.mProgress = progressInPercent
    }
}
