package co.selrania.android.scheduleview.decorations;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import co.selrania.android.scheduleview.Orientation;
import co.selrania.android.scheduleview.ScheduleProvider;

/**
 * An {@link android.support.v7.widget.RecyclerView.ItemDecoration} that draws a line at the current time.
 */
public abstract class NowLineDecoration extends RecyclerView.ItemDecoration {

    private int mOrientation;
    private ScheduleProvider mScheduleProvider;

    /**
     * Orientation must match the provider's so the line runs across the same axis that items use.
     */
    public NowLineDecoration(@Orientation int orientation, @NonNull ScheduleProvider provider) {
        super();
        mOrientation = orientation;
        mScheduleProvider = provider;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // Milliseconds since window start. This is negative before the window opens, which puts
        // the line before the content start.
        long offset = System.currentTimeMillis() - mScheduleProvider.getWindowStartMillis();
        int nowScroll;
        int contentPadding;

        if (mOrientation == Orientation.HORIZONTAL) {
            nowScroll = parent.getLayoutManager().computeHorizontalScrollOffset(state);
            contentPadding = parent.getPaddingLeft();
        } else {
            nowScroll = parent.getLayoutManager().computeVerticalScrollOffset(state);
            contentPadding = parent.getPaddingTop();
        }

        // Content offset plus padding minus scroll. For example, 2.5 h at 100 px per hour with 16
        // px padding and 150 px scroll gives 116.
        onDrawLine(c, parent, state, contentPadding + ((int) (offset / 1000.0F / 60.0F / 60.0F * mScheduleProvider.getHourScalePx())) - nowScroll);
    }

    /**
     * This method will be called when a line has to be drawn.
     * @param yPos y position of the line. Depending on the set orientation, it could also represent the x position of a
     * vertical line.
     */
    abstract public void onDrawLine(Canvas c, RecyclerView parent, RecyclerView.State state, int yPos);
}
