/*
 * Robolectric tests of drawer screens, with ApiServerRule applied once around the whole class. The
 * first test opens the drawer on the news screen, checks the toggle's arrow progress, then clicks
 * each laid-out row in turn and gathers the class names of every activity started. The second
 * starts the bookmarks screen by itself, finishes it and checks that the news screen was started.
 */
package be.zentevan.vtm.hetnieuws.components.core;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.ui.bookmark.BookmarksActivity;
import be.zentevan.vtm.hetnieuws.ui.news.NewsActivity;
import be.zentevan.vtm.hetnieuws.ui.now.NowActivity;
import be.zentevan.vtm.hetnieuws.ui.send4040.Form4040Activity;
import be.zentevan.vtm.hetnieuws.ui.video.EpisodesActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer from the launcher: opening it drives the toggle (its arrow turns), and each section
 * row but the current screen's starts its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {
    @ClassRule
    public static final ApiServerRule sServer = new ApiServerRule();

    @Test
    public void toggleFollowsTheDrawerAndSectionsOpenTheirScreens() {
        BaseDrawerActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        // Clears the application's record of activities started so far, before the clicks.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // false skips the animation, so the drawer is open at once and the arrow progress already
        // reads 1.
        activity.mDrawerLayout.openDrawer(Gravity.START, false);
        assertEquals(1f, activity.mDrawerToggle.getDrawerArrowDrawable().getProgress(), 0f);

        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.fragment_drawer);
        Set<String> opened = new HashSet<>();
        // Only rows currently laid out as children of the RecyclerView are clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            rows.getChildAt(i).performClick();
            // Runs main-looper tasks due within the next second, so navigation posted after a
            // click has happened before intents are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Drains every intent queued so far; a row that starts nothing adds no name.
            for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                opened.add(intent.getComponent().getClassName());
            }
        }
        // The current screen's row (news) starts nothing
        assertEquals(new HashSet<>(Arrays.asList(BookmarksActivity.class.getName(),
                EpisodesActivity.class.getName(), Form4040Activity.class.getName(), NowActivity.class.getName())), opened);
    }

    @Test
    public void leavingADrawerScreenOpenedAloneGoesToTheNewsScreenAndClosesIt() {
        BaseDrawerActivity activity = Robolectric.buildActivity(BookmarksActivity.class).setup().get();

        activity.finish();

        assertEquals(NewsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
