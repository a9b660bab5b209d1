/*
 * Robolectric tests that open the Now screen against the shared test API server and poll the main
 * looper until its RecyclerView shows rows. The first test taps the last tile, checks that the
 * recorded intent targets DetailActivity, and checks that the tile's title ends with the
 * upper-cased title the server returns for the intent's NewsIds extra. The second test puts a
 * breaking item on BreakingManager before the screen is built and empties the usage table. It then
 * scrolls the first article to the top and back, and expects exactly one hit stored for that
 * article.
 */
package be.zentevan.vtm.hetnieuws.ui.now;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.core.data.breaking.Breaking;
import be.zentevan.vtm.hetnieuws.core.data.breaking.BreakingManager;
import be.zentevan.vtm.hetnieuws.ui.news.DetailActivity;
import be.zentevan.vtm.hetnieuws.ui.now.util.NowAdapter;

import co.selrania.android.core.data.DatabaseManager;
import co.selrania.android.medi.tv.model.database.entity.UsageEntry;
import co.selrania.android.orm.base.BaseRepository;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Now: the tiles come from the server's article feed; tapping one opens its article.
 */
@RunWith(RobolectricTestRunner.class)
public class NowJobsTest {
    /**
     * One server serves both tests, and get() builds its requests on the same rule's url().
     */
    @ClassRule
    public static final ApiServerRule sServer = new ApiServerRule();

    @Test
    public void tilesShowTheFeedAndOpenTheArticle() throws Exception {
        NowActivity activity = Robolectric.buildActivity(NowActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.now_recyclerview);
        // Polls up to 80 times at 250 ms, about 20 seconds, idling the main looper each round so
        // posted adapter work runs; it stops once a single child is laid out.
        for (int i = 0; i < 80 && list.getChildCount() == 0; i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here with a clear message instead of with an index or cast error below when no
        // rows arrived in time.
        assertTrue(list.getChildCount() > 0);

        // slot 0 may hold the breaking tile; the last child is a video tile
        NowListItem tile = (NowListItem) list.getChildAt(list.getChildCount() - 1);
        // Robolectric records the activity this click starts instead of launching it, so
        // getNextStartedActivity returns it.
        tile.performClick();

        // the tile opens its article (NowListItem passes the news type, not the video type)
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        // Reads response.items[0].title for the id in the NewsIds extra; for example a feed title
        // "Storm" requires tile text ending in "STORM".
        String title = get("feed/articles?ids=" + started.getStringExtra("NewsIds")).getAsJsonObject("response")
                .getAsJsonArray("items").get(0).getAsJsonObject().get("title").getAsString();
        // The shown text is the failure message, and endsWith allows text before the title.
        assertTrue(tile.mTxtTitle.getText().toString(), tile.mTxtTitle.getText().toString().endsWith(title.toUpperCase()));
    }

    @Test
    public void aBreakingTileOnTopIsNoHitForTheFirstArticle() throws Exception {
        // Set before the activity is built, so the list can open with the breaking tile at
        // position 0.
        Breaking breaking = new Breaking();
        breaking.setTitle("Breaking");
        BreakingManager.getInstance().setBreaking(breaking);
        try {
            // The default database outlives a single test, so deleting every UsageEntry makes the
            // hit count start at zero.
            BaseRepository<UsageEntry> usage = DatabaseManager.getDefaultDB(RuntimeEnvironment.getApplication()).getRepository(UsageEntry.class);
            usage.deleteAll();
            NowActivity activity = Robolectric.buildActivity(NowActivity.class).setup().get();
            RecyclerView list = activity.findViewById(R.id.now_recyclerview);
            // Waits for three children: the breaking tile plus at least two article rows.
            for (int i = 0; i < 80 && list.getChildCount() < 3; i++) {
                Thread.sleep(250);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(list.getChildAt(0) instanceof NowListItem);
            // The id of the adapter's first list item, the article that the scroll below brings to
            // the top.
            String first = ((NowAdapter) list.getAdapter()).getListItems().get(0).getId();

            // the first article comes to the top, then the breaking tile again
            ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(1, 0);
            // Idling lets the scroll's layout pass run before the list scrolls back to the
            // breaking tile.
            shadowOf(Looper.getMainLooper()).idle();
            ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            int hits = 0;
            // Polls up to 20 times at 100 ms until any hit for the article shows up.
            for (int i = 0; i < 20 && hits == 0; i++) {
                Thread.sleep(100);
                hits = hits(usage, first);
            }
            // hits are written on their own thread, in order
            Thread.sleep(500);
            // A second hit caused by scrolling back would have been written during the extra wait,
            // so exactly 1 is required.
            assertEquals(1, hits(usage, first));
        } finally {
            // Runs even when an assertion fails, so the breaking item is never left set for later
            // tests.
            BreakingManager.getInstance().setBreaking(null);
        }
    }

    /**
     * Sums hitCount over every entry whose objectId equals id, so several rows for one id add up;
     * a null objectId never matches.
     */
    private static int hits(BaseRepository<UsageEntry> usage, String id) {
        int hits = 0;
        for (UsageEntry entry : usage.findAll()) {
            if (id.equals(entry.objectId)) {
                hits += entry.hitCount;
            }
        }
        return hits;
    }

    /**
     * try-with-resources closes the response, and a body that is not a JSON object makes
     * getAsJsonObject throw.
     */
    private static JsonObject get(String path) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(sServer.url() + path).build()).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }
}
