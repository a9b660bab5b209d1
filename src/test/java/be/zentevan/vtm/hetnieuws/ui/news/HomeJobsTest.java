/*
 * Runs the home screen end to end against ApiServerRule's server. It first waits on the Otto bus
 * for the two FeedSyncCompletedEvents of the app's start, then wipes stored articles and sync
 * preferences and runs the today sync itself, waiting for a third event, so NewsActivity builds
 * from a fresh first sync. Each later step polls through await, which idles the main looper and
 * retries a Callable until it returns non-null, and checks text gathered by texts, find and titled
 * as they walk the view tree.
 */
package be.zentevan.vtm.hetnieuws.ui.news;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.core.BusProvider;
import be.zentevan.vtm.hetnieuws.core.data.breaking.BreakingManager;
import be.zentevan.vtm.hetnieuws.core.data.event.FeedSyncCompletedEvent;
import be.zentevan.vtm.hetnieuws.core.data.sync.service.CategoryService;
import be.zentevan.vtm.hetnieuws.framework.data.DatabaseManager;
import be.zentevan.vtm.hetnieuws.ui.news.modules.TodayFragment;
import be.zentevan.vtm.hetnieuws.ui.news.util.CarouselLayout;

import co.selrania.android.medi.core.model.provider.PreferencesProvider;
import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.ui.widget.NoveViewPager;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.ApiServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home from the launcher: today's blocks with the breaking ticker and the carousel (its articles
 * looked up through the article repository), a block title moving to its category, whose page
 * shows that category's feed.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    @ClassRule
    public static final ApiServerRule sServer = new ApiServerRule();

    /**
     * A 4000dp tall screen lets the today list lay out every block at once, so texts sees all rows
     * without scrolling.
     */
    @Test
    @Config(qualifiers = "h4000dp")
    public void todayBlocksTickerCarouselAndCategoryFeed() throws Exception {
        // The start's two syncs (menu, today) end; then a first start: nothing stored or synced
        // yet, and the today sync ends before the page shows
        final List<FeedSyncCompletedEvent> synced = new ArrayList<>();
        // Registered before any wait so no completion event is missed; the list keeps every event,
        // so the counts below are cumulative.
        BusProvider.getInstance().register(new Object() {
            @Subscribe
            public void onFeedSyncCompleted(FeedSyncCompletedEvent event) {
                synced.add(event);
            }
        });
        // At least two events means the start's menu and today syncs are done; the list is
        // returned only to signal success.
        await(() -> synced.size() >= 2 ? synced : null);
        Context app = RuntimeEnvironment.getApplication();
        // With no articles and no sync preferences the next sync behaves as a first start.
        DatabaseManager.getInstance(app).getRepository(Article.class).deleteAll();
        PreferencesProvider.getSyncPrefs(app).edit().clear().commit();
        // This sync posts a third completion event, which the next await waits for before the
        // screen is built.
        new CategoryService(app).syncTodayBlocks();
        await(() -> synced.size() >= 3 ? synced : null);
        final NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        final NoveViewPager pager = (NoveViewPager) activity.findViewById(R.id.news_viewpager);

        // Breaking ticker (the server's breaking item)
        final RecyclerView today = await(new Callable<RecyclerView>() {
            @Override
            public RecyclerView call() {
                // Looks for a TodayFragment whose list already shows the server's breaking text,
                // which means the ticker is bound.
                for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof TodayFragment && texts(((TodayFragment) fragment).getRecyclerView()).contains("Geen treinen tot 18 uur")) {
                        return ((TodayFragment) fragment).getRecyclerView();
                    }
                }
                return null;
            }
        });
        // Each titled block's first article has its row (Buitenland, Sport): the screen is tall
        // enough for every row at once, so each has a new holder
        String rows = await(() -> texts(today).toString().toLowerCase().contains("sport") ? texts(today).toString().toLowerCase() : null);
        // Each titled block's first article title must show, proving each block got its own row.
        assertTrue(rows, rows.contains("landen rond de noordzee") && rows.contains("zwemclub uit het dorp"));

        // On a phone a ticker takes the carousel's place; once the breaking news is over, the carousel shows
        BreakingManager.getInstance().setBreaking(null);
        // Once breaking is cleared the carousel replaces the ticker; until a CarouselLayout exists
        // find gives null, texts(null) returns an empty list and polling goes on.
        String carousel = await(new Callable<String>() {
            @Override
            public String call() {
                String texts = texts(find(today, CarouselLayout.class)).toString().toLowerCase();
                return texts.contains("treinverkeer onderbroken") ? texts : null;
            }
        });
        assertTrue(carousel, carousel.contains("treinverkeer onderbroken"));

        // The block title "Buitenland" moves to that category's page (tabs: Vandaag, Binnenland, Buitenland, ...)
        TextView title = await(new Callable<TextView>() {
            @Override
            public TextView call() {
                // Scrolls to each position and idles so that row binds, then looks for a clickable
                // Buitenland title.
                for (int i = 0; i < today.getAdapter().getItemCount(); i++) {
                    today.scrollToPosition(i);
                    shadowOf(Looper.getMainLooper()).idle();
                    if (titled(today, "Buitenland") != null) {
                        return titled(today, "Buitenland");
                    }
                }
                return null;
            }
        });
        title.performClick();
        // Tab order is Vandaag, Binnenland, Buitenland, so that category's page is index 2.
        assertEquals(2, pager.getCurrentItem());

        // That page shows the category's feed: its articles, not another category's
        String feed = await(new Callable<String>() {
            @Override
            public String call() {
                for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                    // Only a CategoryFragment whose view exists and is shown counts, and only once
                    // it holds that category's text.
                    if (fragment instanceof NewsActivity.CategoryFragment && fragment.getView() != null && fragment.getView().isShown()) {
                        String texts = texts(fragment.getView()).toString().toLowerCase();
                        if (texts.contains("noordzee")) {
                            return texts;
                        }
                    }
                }
                return null;
            }
        });
        // The shown feed must not hold an article of another category's feed.
        assertTrue(feed, !feed.contains("fietsbrug"));
    }

    private static <T> T await(Callable<T> condition) throws Exception {
        // Up to 80 tries at 250 ms, about 20 s; idling first lets a ready result pass on the first
        // try, and running out throws AssertionError.
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = condition.call();
            if (result != null) {
                return result;
            }
            Thread.sleep(250);
        }
        throw new AssertionError("not reached");
    }

    private static TextView titled(View view, String text) {
        // Matches text ignoring case and needs a click listener, so a plain label with the same
        // word is passed over.
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text) && view.hasOnClickListeners()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = titled(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first, returning the root itself if it matches, else the first match in child order.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Unlike the shown-only walks elsewhere, this counts every non-empty TextView, including rows
     * scrolled out of view or hidden.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
