package be.zentevan.vtm.hetnieuws.ui.now;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.ui.news.DetailActivity;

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

import server.ApiServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Now: the tiles come from the server's article feed; tapping one opens its article.
 */
@RunWith(RobolectricTestRunner.class)
public class NowJobsTest {
    @ClassRule
    public static final ApiServerRule sServer = new ApiServerRule();

    @Test
    public void tilesShowTheFeedAndOpenTheArticle() throws Exception {
        NowActivity activity = Robolectric.buildActivity(NowActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.now_recyclerview);
        for (int i = 0; i < 80 && list.getChildCount() == 0; i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(list.getChildCount() > 0);

        // slot 0 may hold the breaking tile; the last child is a video tile
        NowListItem tile = (NowListItem) list.getChildAt(list.getChildCount() - 1);
        tile.performClick();

        // the tile opens its article (NowListItem passes the news type, not the video type)
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        String title = get("feed/articles?ids=" + started.getStringExtra("NewsIds")).getAsJsonObject("response")
                .getAsJsonArray("items").get(0).getAsJsonObject().get("title").getAsString();
        assertTrue(tile.mTxtTitle.getText().toString(), tile.mTxtTitle.getText().toString().endsWith(title.toUpperCase()));
    }

    private static JsonObject get(String path) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(sServer.url() + path).build()).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }
}
