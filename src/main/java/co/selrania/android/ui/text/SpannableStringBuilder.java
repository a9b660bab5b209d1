/*
 * Wraps the platform android.text.SpannableStringBuilder to build styled text in chained calls:
 * each styling method attaches a span over a range of the text so far and returns this, and
 * build() turns the result into a SpannableString. Ranges come from a substring search, from
 * explicit indices, or from a one-space placeholder that the append methods for images and gaps
 * add at the end. The Context resolves drawables and converts dp or other units to pixels.
 */
package co.selrania.android.ui.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.ReplacementSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;

/**
 * Fluent builder of styled text. Styles given a substring apply to its first occurrence; color
 * applies to all text so far.
 */
public class SpannableStringBuilder {

    private final Context mContext;
    /**
     * Fully qualified because this class reuses the platform class's simple name.
     */
    private final android.text.SpannableStringBuilder mBuilder;

    public SpannableStringBuilder(@NonNull Context context, @NonNull String text) {
        mContext = context;
        mBuilder = new android.text.SpannableStringBuilder(text);
    }

    public SpannableStringBuilder underline(@NonNull String part) {
        return span(new UnderlineSpan(), part);
    }

    public SpannableStringBuilder clickable(@NonNull final View.OnClickListener listener, @NonNull String part) {
        return span(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }
        }, part);
    }

    public SpannableStringBuilder color(int color) {
        return span(new ForegroundColorSpan(color), 0, mBuilder.length());
    }

    public SpannableStringBuilder image(@DrawableRes int drawableRes, int start, int end) {
        Drawable drawable = ContextCompat.getDrawable(mContext, drawableRes);
        // Sets the bounds that ImageSpan draws at to the intrinsic size, e.g. a 24 by 24 px
        // drawable gets 0, 0, 24, 24.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return span(new ImageSpan(drawable), start, end);
    }

    public SpannableStringBuilder textSize(int unit, float size, int start, int end) {
        // Converts size from the given TypedValue unit to px, e.g. 16 sp at a scaled density of 2
        // gives 32.
        int px = Math.round(TypedValue.applyDimension(unit, size, mContext.getResources().getDisplayMetrics()));
        return span(new AbsoluteSizeSpan(px), start, end);
    }

    /**
     * Appends an empty gap of the given width in dp.
     */
    public SpannableStringBuilder appendPaddingDp(int dp) {
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics()));
        int start = mBuilder.length();
        // The space is the character that GapSpan replaces; e.g. 8 dp at density 2.5 gives a 20 px
        // gap.
        mBuilder.append(' ');
        return span(new GapSpan(px), start, start + 1);
    }

    /**
     * Appends the drawable, drawn at the bounds it has.
     */
    public SpannableStringBuilder appendImage(@NonNull Drawable drawable) {
        int start = mBuilder.length();
        mBuilder.append(' ');
        // Unlike image(), this leaves the drawable's bounds as they are.
        return span(new ImageSpan(drawable), start, start + 1);
    }

    /**
     * Appends the other builder's text with its styles.
     */
    public SpannableStringBuilder append(@NonNull SpannableStringBuilder other) {
        mBuilder.append(other.mBuilder);
        return this;
    }

    public SpannableStringBuilder append(@NonNull String text) {
        mBuilder.append(text);
        return this;
    }

    @NonNull
    public SpannableString build() {
        return new SpannableString(mBuilder);
    }

    private SpannableStringBuilder span(Object span, String part) {
        // Searches the plain text; a missing part styles nothing, e.g. underline("Terms") on "Read
        // the Terms" spans 9 to 14.
        int start = mBuilder.toString().indexOf(part);
        return start < 0 ? this : span(span, start, start + part.length());
    }

    private SpannableStringBuilder span(Object span, int start, int end) {
        // Exclusive on both ends: text inserted later at either edge is not covered.
        mBuilder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /**
     * Takes the given width and draws nothing.
     */
    private static class GapSpan extends ReplacementSpan {
        private final int mWidth;

        GapSpan(int width) {
            mWidth = width;
        }

        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Layout takes this width instead of measuring the placeholder space.
            return mWidth;
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        }
    }
}
