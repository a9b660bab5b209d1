/*
 * A seek bar that supports a minimum by shifting values. The underlying bar runs from 0 to max
 * minus min. progressCompat, getMax and the forwarded listener callbacks add the minimum back.
 * Before the normal drawing, it paints its own background track as a line with a gap around each
 * cue point and a short coloured segment inside each gap. Cue and track drawing only happens on
 * API 21 and above. The caller's listener is stored and called from an internal listener that init
 * installs once.
 */
package co.selrania.android.medi.videoplayer.view

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Build
import android.support.v7.widget.AppCompatSeekBar
import android.util.AttributeSet
import android.widget.SeekBar

open class CuePointSeekBar : AppCompatSeekBar {

    private var seekBarChangeListener: OnSeekBarChangeListener? = null
    /**
     * Maximum in caller units. The parent bar holds mMaximum minus mMinimum as its own max.
     */
    private var mMaximum: Int = 0
    /**
     * Offset subtracted from values before they reach the parent bar and added back on the way
     * out.
     */
    private var mMinimum: Int = 0
    private var mCueWidth: Float = 0.toFloat()
    private var mCueMargin: Float = 0.toFloat()
    private val mPaint: Paint
    /**
     * Cue positions in caller units, between min and max. Null or empty draws one plain track.
     */
    private var mCuePoints: IntArray? = null

    private val mCuePaint: Paint
    private val isLollipopPlus: Boolean
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            true
        } else {
            false
        }

    /**
     * Example: with min 10 and max 110, a parent progress of 40 reads as 50, and setting 50 stores
     * 40 in the parent.
     */
    var progressCompat: Int
        get() = super.getProgress() + mMinimum
        @Synchronized
        set(progress) = setProgress(progress - mMinimum)

    /**
     * Like the other constructors, this one calls init().
     */
    constructor(context: Context) : super(context) {
        // Grey background track and amber cue paint, both 2 dp wide. The same setup is repeated in
        // each constructor.
        mPaint = Paint()
        mPaint.color = 0xff808080.toInt()
        mPaint.strokeWidth = dp2px(PROGRESS_BACKGROUND_STROKE_WIDTH.toFloat())

        mCuePaint = Paint()
        mCuePaint.color = 0xffEAA712.toInt()
        mCuePaint.strokeWidth = dp2px(PROGRESS_BACKGROUND_STROKE_WIDTH.toFloat())
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mPaint = Paint()
        mPaint.color = 0xff808080.toInt()
        mPaint.strokeWidth = dp2px(PROGRESS_BACKGROUND_STROKE_WIDTH.toFloat())

        mCuePaint = Paint()
        mCuePaint.color = 0xffEAA712.toInt()
        mCuePaint.strokeWidth = dp2px(PROGRESS_BACKGROUND_STROKE_WIDTH.toFloat())
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        mPaint = Paint()
        mPaint.color = 0xff808080.toInt()
        mPaint.strokeWidth = dp2px(PROGRESS_BACKGROUND_STROKE_WIDTH.toFloat())

        mCuePaint = Paint()
        mCuePaint.color = 0xffEAA712.toInt()
        mCuePaint.strokeWidth = dp2px(PROGRESS_BACKGROUND_STROKE_WIDTH.toFloat())
        init()
    }

    private fun init() {
        // Seeds mMaximum from the parent's own max, which equals the caller max while the minimum
        // is 0.
        mMaximum = super.getMax()

        // Installed through super because the override of setOnSeekBarChangeListener only stores
        // the caller's listener. This wrapper is the only path by which events reach that
        // listener, with progress shifted by mMinimum.
        super.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // With no caller listener set, events are dropped.
                if (this@CuePointSeekBar.seekBarChangeListener != null) {
                    this@CuePointSeekBar.seekBarChangeListener!!.onProgressChanged(
                        seekBar,
                        progress + this@CuePointSeekBar.mMinimum,
                        fromUser
                    )
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                if (this@CuePointSeekBar.seekBarChangeListener != null) {
                    this@CuePointSeekBar.seekBarChangeListener!!.onStartTrackingTouch(seekBar)
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (this@CuePointSeekBar.seekBarChangeListener != null) {
                    this@CuePointSeekBar.seekBarChangeListener!!.onStopTrackingTouch(seekBar)
                }
            }
        })
    }

    fun setProgressBackgroundColor(color: Int) {
        mPaint.color = color
        invalidate()
    }

    fun setCueColor(color: Int) {
        mCuePaint.color = color
        invalidate()
    }

    fun setCueWidth(cueWidthPx: Float) {
        mCueWidth = cueWidthPx
        invalidate()
    }


    fun setCueMargins(cueMarginPx: Float) {
        mCueMargin = cueMarginPx
        invalidate()
    }

    /**
     * Set int array cue points, in the range from min to max.
     *
     * @param cuePoints Int array cue points
     */
    fun setCuePoints(cuePoints: IntArray?) {
        // On API 21 and above this resets the cue width to 5 dp, replacing any width set by
        // setCueWidth. To keep a custom width, call setCueWidth after setting the cue points.
        initCuePoint()
        mCuePoints = cuePoints
        invalidate()
    }

    @TargetApi(21)
    private fun initCuePoint() {
        if (isLollipopPlus) {
            mCueWidth = dp2px(CUE_DEFAULT_WIDTH.toFloat())
        }
    }

    @Synchronized
    override fun setProgress(progress: Int) {
        super.setProgress(progress)
    }

    override fun setOnSeekBarChangeListener(l: OnSeekBarChangeListener) {
        this.seekBarChangeListener = l
    }

    @Synchronized
    override fun setMax(max: Int) {
        // The parent range is max minus the current minimum. With min 10, setMax(110) gives the
        // parent a max of 100.
        super.setMax(max - mMinimum)
        this.mMaximum = max
    }

    /**
     * Re-derives the parent max from the stored mMaximum, so setMin and setMax give the same
     * result in either order. super.setMin is not called; the shift is done here instead.
     */
    override fun setMin(min: Int) {
        this.mMinimum = min
        super.setMax(mMaximum - min)
    }

    @Synchronized
    override fun getMax(): Int {
        // Returns the max in caller units, not the parent's shifted value.
        return mMaximum
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        // The track is drawn before super.onDraw, so the progress and thumb are painted over it.
        drawCuePoints(canvas)
        super.onDraw(canvas)
    }

    protected open fun drawCuePoints(canvas: Canvas) {
        if (!isLollipopPlus) {
            return
        }

        val contentWidth = width - paddingLeft - paddingRight
        // Half the height, used as the vertical centre line for every segment.
        val contentHeight = this.height / 2
        var prevPosition = paddingLeft.toFloat()

        if (mCuePoints == null || mCuePoints!!.isEmpty()) {
            canvas.drawLine(prevPosition, contentHeight.toFloat(), (width - paddingRight).toFloat(), contentHeight.toFloat(), mPaint) // Bg bar
        } else {
            val leftCueMargin = 0f
            // Width of the gap around each cue: the cue itself plus one margin on each side.
            val nextCueWidth = leftCueMargin + 2 * mCueMargin + mCueWidth
            // Dims both paints when disabled. Alpha is only set in this branch, so a later
            // plain-track draw keeps the last alpha used here.
            mPaint.alpha = if (isEnabled) 255 else 85
            mCuePaint.alpha = if (isEnabled) 255 else 85

            if (mCuePoints != null) {
                for (i in mCuePoints!!.indices) {
                    // Cues are drawn in array order, so ascending input gives one gap per cue.
                    // Example: min 0, max 200, content width 400, left padding 20 and cue 50 give
                    // 0.25, so the cue is centred at 120. With cue width 10 and margin 4 the gap
                    // is 18. The track stops at 111, the cue spans 115 to 125, and the track
                    // resumes at 129.
                    val positionPercentage = (mCuePoints!![i] - mMinimum).toFloat() / (mMaximum - mMinimum)
                    val currentCuePosition = paddingLeft + contentWidth * positionPercentage
                    val nextPosition = currentCuePosition - nextCueWidth / 2f  // Position of next cue with next margin

                    val y = contentHeight.toFloat()
                    canvas.drawLine(prevPosition, y, nextPosition, y, mPaint)
                    canvas.drawLine(currentCuePosition - mCueWidth / 2f, y, currentCuePosition - mCueWidth / 2f + mCueWidth, y, mCuePaint)
                    prevPosition = nextPosition + nextCueWidth
                }
            }
            // Closes the track from the end of the last cue's gap to the right padding edge.
            canvas.drawLine(prevPosition, contentHeight.toFloat(), (width - paddingRight).toFloat(), contentHeight.toFloat(), mPaint) // Bg bar
        }
    }

    fun dp2px(value: Float): Float {
        val scale = context.resources.displayMetrics.density
        // The 0.5 is added but the result stays a float. For example, 2 dp at density 3 gives 6.5.
        return value * scale + 0.5f
    }

    companion object {

        /**
         * Both values are in dp and converted with dp2px when used.
         */
        private val PROGRESS_BACKGROUND_STROKE_WIDTH = 2
        private val CUE_DEFAULT_WIDTH = 5
    }


}
