package be.zentevan.vtm.hetnieuws.ui.news.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

import co.selrania.android.ui.widget.NoveTextView

/**
 * TextView that draws its text first in a translucent version of its text color,
 * then draws it again in the normal color, clipped to the upper part of the text.
 */
class MaskedTextView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : NoveTextView(context, attrs, defStyleAttr) {
    private var blockInvalidate = false
    // 0xD0 is an alpha of 208/255, about 82%. It is taken from the text color once, at
    // construction.
    private val maskedTextColor = textColors.withAlpha(0xD0).defaultColor

    override fun onDraw(canvas: Canvas) {
        val originalColor = textColors.defaultColor

        // Draw the text in the masked color
        setTextColor(maskedTextColor, true)
        super.onDraw(canvas)
        setTextColor(originalColor, true)

        // Calculate where the end of the clip is
        val baselineOffset = (height-lastBaselineToBottomHeight).toFloat()
        val actualDescent = bottom - paint.fontMetrics.descent
        val textVerticalOffset = bottom-lastBaselineToBottomHeight - actualDescent
        val lineHeight = textSize - 2 * (paint.fontMetrics.descent - paint.fontMetrics.bottom + paint.fontMetrics.ascent - paint.fontMetrics.top) - textVerticalOffset
        // The clip ends lineHeight / 2.5 above the top of the last line's baseline-to-bottom area.
        // Everything below it keeps only the translucent first pass.
        val clipEndHeight = (baselineOffset - lineHeight/2.5f).toInt()

        // Draw the text again in its own color, clipped at the computed height
        canvas.clipRect(0, 0, width, clipEndHeight)
        super.onDraw(canvas)
    }

    /**
     * Set text color, optionally without issuing an invalidate.
     */
    private fun setTextColor(color: Int, blockInvalidate: Boolean = false) {
        // Saves and restores the previous flag so nested calls leave the outer state intact.
        val origBlockInvalidate = this.blockInvalidate
        this.blockInvalidate = blockInvalidate
        super.setTextColor(color)
        this.blockInvalidate = origBlockInvalidate
    }

    /**
     * Invalidates view only if invalidate has not been blocked.
     */
    override fun invalidate() {
        if (!blockInvalidate) {
            super.invalidate()
        }
    }
}
