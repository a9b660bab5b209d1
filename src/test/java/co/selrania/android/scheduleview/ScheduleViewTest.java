/*
 * Robolectric tests that lay out a ScheduleView and check where its children land, which ones are
 * dropped after a scroll, and where a NowLineDecoration draws. layOut builds a provider with a
 * four-hour window and two channels, attaches a plain adapter, and measures and lays out at an
 * exact size, so children are placed without running the looper. assertBounds then reads a child's
 * frame by adapter position. Because START is two hours before the clock, "now" falls two hours
 * into the window.
 */
package co.selrania.android.scheduleview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import co.selrania.android.scheduleview.decorations.NowLineDecoration;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScheduleViewTest {
    private static final long HOUR = 60 * 60 * 1000;
    /**
     * Two hours back, so the current time sits 200 px into the window at 100 px an hour; the few
     * milliseconds the test takes are well under a pixel.
     */
    private static final long START = System.currentTimeMillis() - 2 * HOUR;

    /**
     * An item whose times are hour offsets from START, so fractional hours work: 2.5 becomes START
     * + 9,000,000 ms.
     */
    static class Show implements ScheduleItem {
        final int channel;
        final long start;
        final long end;

        Show(int channel, double fromHour, double toHour) {
            this.channel = channel;
            this.start = START + (long) (fromHour * HOUR);
            this.end = START + (long) (toHour * HOUR);
        }

        @Override
        public long getStartMillis() {
            return start;
        }

        @Override
        public long getEndMillis() {
            return end;
        }
    }

    // Four hours at 100 px an hour, two channels of 50 px: A and C on channel 0, B on channel 1
    private final List<Show> shows = Arrays.asList(new Show(0, 0, 1), new Show(1, 1, 2.5), new Show(0, 3, 4));

    /**
     * Kept in a field so the now-line decoration can be given the same window and scale as the
     * view.
     */
    private ScheduleProvider provider;

    /**
     * Each item's collection is its channel, and every collection is 50 px wide. The adapter only
     * supplies empty Views, since the tests check positions and not content.
     */
    private ScheduleView layOut(final int orientation, int width, int height) {
        ScheduleView view = new ScheduleView(RuntimeEnvironment.getApplication());
        provider = new ScheduleProvider() {
            public long getWindowStartMillis() { return START; }
            public long getWindowEndMillis() { return START + 4 * HOUR; }
            public int getHourScalePx() { return 100; }
            public int getOrientation() { return orientation; }
            public List<? extends ScheduleItem> getCollection() { return shows; }
            public int getCollectionsCount() { return 2; }
            public int getSizeForCollection(int index) { return 50; }
            public int getCollectionIndexForScheduleItem(ScheduleItem item) { return ((Show) item).channel; }
        };
        view.setScheduleProvider(provider);
        view.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            public int getItemCount() { return shows.size(); }
        });
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    /**
     * Comparing lists makes a failure show all four edges at once. This throws if the position has
     * no holder, so only call it for items that are laid out.
     */
    private static void assertBounds(ScheduleView view, int position, int left, int top, int right, int bottom) {
        View child = view.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(Arrays.asList(left, top, right, bottom), Arrays.asList(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()));
    }

    @Test
    public void horizontalScheduleScrollsWithinTheWindowAndMovesTheNowLine() {
        // Horizontal: time runs along x at 100 px an hour and channels stack down y. A spans 0 to
        // 1 h, so x 0..100 in channel 0 at y 0..50. B spans 1 to 2.5 h, so x 100..250 in channel 1
        // at y 50..100. C starts at x 300, the right edge of the 300 px view, so it gets no
        // holder.
        ScheduleView view = layOut(Orientation.HORIZONTAL, 300, 100);
        assertBounds(view, 0, 0, 0, 100, 50);
        assertBounds(view, 1, 100, 50, 250, 100);
        assertNull(view.findViewHolderForAdapterPosition(2));

        // 250 px is asked for, but the window is only 400 px across in a 300 px view, so the
        // scroll stops at 100. B then sits at 0..150 and C at 200..300, and A, now ending at x 0,
        // is dropped.
        view.scrollBy(250, 0);
        assertNull(view.findViewHolderForAdapterPosition(0));
        assertBounds(view, 1, 0, 50, 150, 100);
        assertBounds(view, 2, 200, 0, 300, 50);

        // A one-element array lets the anonymous subclass hand the drawn position back to the
        // test.
        final int[] line = new int[1];
        view.addItemDecoration(new NowLineDecoration(Orientation.HORIZONTAL, provider) {
            @Override
            public void onDrawLine(Canvas c, RecyclerView parent, RecyclerView.State state, int yPos) {
                line[0] = yPos;
            }
        });
        // Drawing runs the item decorations. Now is 2 h after START, which is 200 px, and the 100
        // px scroll brings it to 100. The value passed as yPos is the position along the time
        // axis.
        view.draw(new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)));
        assertEquals(100, line[0]);
    }

    @Test
    public void verticalSchedulePutsTimeDownAndChannelsAcross() {
        // Vertical swaps the axes: channels sit across at x 0..50 and 50..100, and time runs down.
        // C, at 3 to 4 h, lands at y 300..400, which fits in 500 px, so all three items are laid
        // out.
        ScheduleView view = layOut(Orientation.VERTICAL, 100, 500);
        assertBounds(view, 0, 0, 0, 50, 100);
        assertBounds(view, 1, 50, 100, 100, 250);
        assertBounds(view, 2, 0, 300, 50, 400);
    }
}
