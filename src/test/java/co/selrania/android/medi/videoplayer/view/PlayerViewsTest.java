package co.selrania.android.medi.videoplayer.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The player's own views as the player layout holds them, laid out in an activity and drawn on a
 * canvas that records the seek bar's lines and the countdown's ring.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerViewsTest {
    private final List<String> drawn = new ArrayList<>();
    private final Canvas canvas = new Canvas() {
        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            drawn.add(String.format(Locale.ROOT, "line %.2f-%.2f #%06X", startX, stopX, paint.getColor() & 0xffffff));
        }

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            drawn.add(String.format(Locale.ROOT, "arc %s from %.0f by %.0f, stroke %.0f", oval.toShortString(), startAngle, sweepAngle,
                    paint.getStrokeWidth()));
        }
    };

    private <T extends View> T laidOut(T view, int width, int height) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void cuePointsAreCutIntoTheLineAndPositionsRunFromMinToMax() {
        CuePointSeekBar bar = new CuePointSeekBar(Robolectric.buildActivity(Activity.class).get(),
                Robolectric.buildAttributeSet().build());
        bar.setPadding(10, 0, 10, 0);
        List<Integer> reported = new ArrayList<>();
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { reported.add(progress); }
            public void onStartTrackingTouch(SeekBar seekBar) { }
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        // A window from 100 s to 700 s, as the player fragment sets it up, with an ad break at 400 s
        bar.setMin(100);
        bar.setMax(700);
        bar.setCueMargins(bar.dp2px(1f));
        bar.setCueWidth(bar.dp2px(2f));
        bar.setCuePoints(new int[]{400});
        bar.setProgressCompat(400);
        laidOut(bar, 620, 40).draw(canvas);

        // 400 s is half-way: the grey line stops short of it, the cue (5 dp wide) sits there, the line goes on
        assertEquals(Arrays.asList("line 10.00-305.75 #808080", "line 307.25-312.75 #EAA712", "line 314.25-610.00 #808080"),
                drawn.subList(0, 3));
        assertEquals(Arrays.asList(400), reported);
        assertEquals(300, bar.getProgress());
        assertEquals(400, bar.getProgressCompat());
    }

    @Test
    public void theCountdownRingShrinksWithTheAdsProgress() {
        CountdownTextView countdown = laidOut(new CountdownTextView(Robolectric.buildActivity(Activity.class).get(),
                Robolectric.buildAttributeSet().build()), 200, 200);
        countdown.setProgress(40f);
        countdown.draw(canvas);

        // The ring is 5% of the width, the text kept inside it; 40% played leaves 60% of the arc
        assertEquals(20, countdown.getPaddingLeft());
        assertEquals(20, countdown.getPaddingBottom());
        assertEquals(Arrays.asList("arc [20.0,20.0][180.0,180.0] from -90 by -216, stroke 11"), drawn);
    }
}
