/*
 * Drives the launcher screen under Robolectric against the shared test API server. The toolbar
 * search item is expanded and a query is submitted until the synced feed yields result rows. A row
 * is clicked and the intent it starts is checked. The activity is then cycled through pause, stop,
 * restart and resume to check that the result list is gone and that a new search still works.
 * Result rows are found by walking the visible view tree and keeping NewsListItem views that sit
 * outside the news_viewpager, so the list pages behind the search are not counted.
 */
package be.zentevan.vtm.hetnieuws.components.search;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.ui.news.DetailActivity;
import be.zentevan.vtm.hetnieuws.ui.news.NewsActivity;
import be.zentevan.vtm.hetnieuws.ui.news.NewsListItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.ApiServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search from the launcher's toolbar: the typed text gives the matching articles, and one of them
 * opens in the detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    /**
     * A class rule, so one API server serves every test in this class and is running before any
     * activity is built.
     */
    @ClassRule
    public static final ApiServerRule sServer = new ApiServerRule();

    @Test
    public void typedTextGivesResultsAndOneOpens() throws Exception {
        ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class).setup();
        NewsActivity activity = controller.get();
        // Clears the started activities recorded during setup, so the intent read after the click
        // is the one the click started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        List<NewsListItem> results = search(activity);
        // Only the matching article
        assertEquals(1, results.size());
        // A row is matched on the joined text of all its TextViews, lowercased, so the query may
        // appear in any part of the row and in any case.
        assertTrue(texts(results.get(0)).toLowerCase().contains("fietsbrug"));

        results.get(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());

        // Back from the result: no results list over the page; the next search shows one
        controller.pause().stop().restart().start().resume();
        // Runs the main-looper tasks posted by the lifecycle calls before the view tree is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        results.clear();
        // Reuses the results list and walks from the root view, the same way search does, to count
        // the rows still on screen.
        items(activity.findViewById(R.id.news_viewpager).getRootView(), results);
        assertTrue(results.isEmpty());
        assertEquals(1, search(activity).size());
    }

    /** Searches "fietsbrug" from the toolbar and returns the result rows. */
    private static List<NewsListItem> search(NewsActivity activity) throws Exception {
        MenuItem search = activity.getToolbar().getMenu().findItem(R.id.menu_search);
        search.expandActionView();
        // The cast holds only while the menu declares a support SearchView as this item's action
        // view.
        SearchView view = (SearchView) search.getActionView();

        List<NewsListItem> results = new ArrayList<>();
        // Up to 80 tries with a 250 ms sleep each, about 20 seconds in all; the loop stops as soon
        // as any row is found.
        for (int i = 0; i < 80 && results.isEmpty(); i++) {
            // Typed again until the news feed has been synced into the database
            view.setQuery("fietsbrug", true);
            // Gives background work real time to run; idling the looper then delivers what it
            // posted to the main thread.
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idle();
            results.clear();
            items(activity.findViewById(R.id.news_viewpager).getRootView(), results);
        }
        return results;
    }

    // The result rows shown in the search list (the list pages of the launcher are behind it)
    private static void items(View view, List<NewsListItem> items) {
        // Hidden subtrees are skipped whole, which keeps the rows of pages that are not shown out
        // of the count.
        if (!view.isShown()) {
            return;
        }
        // A matching row is not descended into, so views nested inside a row are never counted as
        // rows themselves.
        if (view instanceof NewsListItem && isInSearch(view)) {
            items.add((NewsListItem) view);
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                items(((ViewGroup) view).getChildAt(i), items);
            }
        }
    }

    /**
     * Walks up the view parents until a non-View parent ends the chain; any ancestor with the
     * news_viewpager id marks the row as a list-page row rather than a search result.
     */
    private static boolean isInSearch(View view) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (((View) parent).getId() == R.id.news_viewpager) {
                return false;
            }
        }
        return true;
    }

    /**
     * A TextView gives its own text, a group gives its children's texts each followed by a space,
     * and any other view gives an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i))).append(' ');
            }
        }
        return texts.toString();
    }
}
