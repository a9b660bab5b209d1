/*
 * Draws an animated underline as round-capped horizontal strokes painted with a screen-wide
 * gradient, all on one vertical center. On attach the view looks up a text view in its parent by
 * an id from its styled attributes. Each draw derives the stroke width and the center from that
 * text view's font metrics. Setting progress posts a redraw, and progress feeds six path
 * interpolators that move and resize the strokes.
 */
package be.zentevan.vtm.hetnieuws.ui.news.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.support.v4.content.ContextCompat
import android.support.v4.view.animation.PathInterpolatorCompat
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.View
import android.view.animation.Interpolator

import be.zentevan.vtm.hetnieuws.R

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.ui.util.parentView
import co.selrania.android.ui.util.useStyledAttributes

/**
 * Animated gradient underline drawn below a linked text view. The animation state is
 * driven by [progress].
 */
class RedUnderlineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): View(context, attrs, defStyleAttr) {
    /**
     * Stays at -1 until a linked text view has been measured, and is reset to 0 on detach. Any
     * value of zero or less makes onDraw center the strokes at half this view's height.
     */
    private var textBottom = -1
    private val firstLineInterpolatorX: Interpolator
    private val firstLineInterpolatorWidth: Interpolator
    private val secondLineInterpolatorX: Interpolator
    private val secondLineInterpolatorWidth: Interpolator
    private val thirdLineInterpolatorX: Interpolator
    private val thirdLineInterpolatorWidth: Interpolator
    /**
     * Set to 1.5 when the smallest screen width is 600dp or more, otherwise 1.0. It stretches
     * segment lengths and the second segment's offset.
     */
    private val widthMultiplier: Float
    private var linkedTextView: AppCompatTextView? = null
    val paint: Paint
    private var linkedTextViewId: Int = 0
    /**
     * The interpolator paths run from x 0 to 1, so this is the range they map. postInvalidate also
     * works when progress is set off the UI thread.
     */
    var progress: Float = 0f
        set(value) {
            field = value
            postInvalidate()
        }
    /**
     * When true, only the small leading dot and the last, growing segment are drawn.
     */
    var singleLineOnly: Boolean = false

    init {
        val p1 = Path()
        // Each path is a quadratic curve from (0,0) to (1,1), the shape PathInterpolatorCompat
        // needs.
        p1.quadTo(0.2f, 0.4f, 1.0f, 1.0f)
        firstLineInterpolatorX = PathInterpolatorCompat.create(p1)
        val p2 = Path()
        // The control point's y of -1.3 makes early values negative, so the first segment
        // (firstLinePx * (1 - w1)) briefly grows beyond firstLinePx before shrinking.
        p2.quadTo(0.3f, -1.3f, 1.0f, 1.0f)
        firstLineInterpolatorWidth = PathInterpolatorCompat.create(p2)
        val p3 = Path()
        p3.quadTo(0.2f, 0.6f, 1.0f, 1.0f)
        secondLineInterpolatorX = PathInterpolatorCompat.create(p3)
        val p4 = Path()
        p4.quadTo(0.3f, 0.6f, 1.0f, 1.0f)
        secondLineInterpolatorWidth = PathInterpolatorCompat.create(p4)
        val p5 = Path()
        p5.quadTo(0.5f, 0.8f, 1.0f, 1.0f)
        thirdLineInterpolatorX = PathInterpolatorCompat.create(p5)
        val p6 = Path()
        p6.quadTo(0.5f, 0.2f, 1.0f, 1.0f)
        thirdLineInterpolatorWidth = PathInterpolatorCompat.create(p6)

        widthMultiplier = if (ScreenUtils.smallestScreenWidthDp(context) < 600) {
            1.0f
        } else {
            1.5f
        }

        paint = Paint().apply {
            strokeWidth = ScreenUtils.dp2px(context, 12f)
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.FILL_AND_STROKE
            isAntiAlias = true
            // The gradient spans the screen width in this view's own x coordinates and is clamped
            // past either end, so a stroke's color depends on its position.
            shader = LinearGradient(0f, 0f,
                    ScreenUtils.getWidthPx(context).toFloat(), 0f,
                    ContextCompat.getColor(context, R.color.global_01), ContextCompat.getColor(context, R.color.red_line_right),
                    Shader.TileMode.CLAMP)
        }
        useStyledAttributes(attrs, R.styleable.RedUnderlineView) {
            linkedTextViewId = getResourceId(0, 0)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Returns null when the parent is missing or holds no such id, and onDraw then falls back
        // on textBottom.
        linkedTextView = parentView?.findViewById(linkedTextViewId)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val linkedTextView = this.linkedTextView
        if (linkedTextView != null) {
            // For example, textSize 40, descent 10, bottom 12, ascent -37 and top -42 give 40 -
            // (-2 + 5) = 37, so the stroke is 18.5 px.
            val textHeight = linkedTextView.textSize - (linkedTextView.paint.fontMetrics.descent - linkedTextView.paint.fontMetrics.bottom
                    + linkedTextView.paint.fontMetrics.ascent - linkedTextView.paint.fontMetrics.top)
            paint.strokeWidth = textHeight / 2f

            textBottom = linkedTextView.bottom - linkedTextView.lastBaselineToBottomHeight - (paint.strokeWidth * 0.2f).toInt()
        }

        val center: Float
        if (textBottom > 0) {
            // Subtracting top moves the value into this view's coordinates, and half a stroke puts
            // the stroke's upper edge there. textBottom 300, top 280 and stroke 18 give a center
            // of 29.
            center = textBottom - top + paint.strokeWidth / 2f
        } else {
            center = height / 2f
        }

        // A 0.1 px line with a round cap draws as a dot. At progress 0 it sits one stroke width
        // left of 0, so the cap is fully hidden; at progress 1 it sits at x 0.
        val endFirstLine = -(1 - progress) * paint.strokeWidth
        canvas.drawLine(endFirstLine, center, endFirstLine + 0.1f, center, paint)

        if (!singleLineOnly) {
            val x1 = firstLineInterpolatorX.getInterpolation(progress) * ScreenUtils.getWidthPx(context)
            val w1 = firstLineInterpolatorWidth.getInterpolation(progress)
            val firstLinePx = ScreenUtils.dp2px(context, 60f) * widthMultiplier
            val widthLine1 = firstLinePx * (1 - w1) + 0.1f
            // Centers the segment on firstLinePx/2 + 16dp + x1. At progress 0 on a phone it runs
            // from 16dp to 76dp.
            val leftLine1 = firstLinePx / 2f + ScreenUtils.dp2px(context, 16f) + x1 - widthLine1 / 2
            canvas.drawLine(leftLine1, center, leftLine1 + widthLine1, center, paint)

            val x2 = secondLineInterpolatorX.getInterpolation(progress) * ScreenUtils.getWidthPx(context)
            val w2 = secondLineInterpolatorWidth.getInterpolation(progress)
            val secondLinePx = ScreenUtils.dp2px(context, 100f) * widthMultiplier
            val widthLine2 = secondLinePx * (1 - w2) + 0.1f
            // The right end stays at 76dp*widthMultiplier + secondLinePx + x2, so the segment
            // shrinks toward that end.
            val rightLine2 = ScreenUtils.dp2px(context, 76f) * widthMultiplier + secondLinePx + x2 - widthLine2
            canvas.drawLine(rightLine2, center, rightLine2 + widthLine2, center, paint)
        }

        val x3 = thirdLineInterpolatorX.getInterpolation(progress) * ScreenUtils.dp2px(context, 16f)
        val w3 = thirdLineInterpolatorWidth.getInterpolation(progress)
        // The length grows from 0 to 160dp*widthMultiplier as w3 rises, while its start x3 moves
        // from 0 to 16dp.
        val lastLinePx = ScreenUtils.dp2px(context, 0f) + ScreenUtils.dp2px(context, 160f) * widthMultiplier * w3

        canvas.drawLine(x3, center, x3 + lastLinePx, center, paint)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Zero makes onDraw use half the height until a linked text view sets textBottom again.
        textBottom = 0
    }

}
