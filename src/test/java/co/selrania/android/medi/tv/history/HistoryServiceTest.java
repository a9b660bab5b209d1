/*
 * Checks HistoryService against the rule's server. Two views are posted for one user and
 * subprofile with a token from server.token. The v2 list must return them newest first with asset
 * id, type and position, and the v1 list must give the episode's type.
 */
package co.selrania.android.medi.tv.history;

import static org.junit.Assert.assertEquals;

import co.selrania.android.medi.tv.model.api.pojo.ApiHistoryItem;
import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.entity.HistoryItem;

import java.io.IOException;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServerRule;

@RunWith(RobolectricTestRunner.class)
public class HistoryServiceTest {
    @Rule
    public ApiServerRule server = new ApiServerRule();

    @Test
    public void viewsArePostedAndListedNewestFirstWithTheirMarkers() throws IOException {
        HistoryService service = server.create(HistoryService.class);
        String token = server.token("uid-1");

        // As HistoryProvider posts a view
        assertEquals("v501", service.addHistoryV2("uid-1", "sp-1", token, view("v501", Article.ArticleSource.VTM_LONGFORM, 125900)).toBlocking().single().response.asset_id);
        // Posted second, so it must be listed first: 1001 at index 0 and v501 at index 1.
        service.addHistoryV2("uid-1", "sp-1", token, view("1001", Article.ArticleSource.VTM_NIEUWS, 30000)).toBlocking().single();

        List<ApiHistoryItem> views = service.listHistoryV2("uid-1", "sp-1", token).toBlocking().single().getResponse();
        assertEquals(2, views.size());
        assertEquals("1001", views.get(0).asset_id);
        // The view built with the news source is typed "video", while the longform one comes back
        // as "episode" from the v1 list below.
        assertEquals("video", views.get(0).type);
        HistoryItem episode = views.get(1).asHistoryItem();
        assertEquals("v501", episode.objectId);
        // 125900 was posted but 125000 is expected, so the position is listed cut down to the
        // whole thousand below it.
        assertEquals(125000, episode.position);
        // The timestamp only has to lie within 60000 ms of the current time.
        assertEquals(System.currentTimeMillis(), episode.timestamp, 60000d);
        assertEquals("episode", service.listHistory("uid-1", "sp-1", token).toBlocking().single().getResponse().get(1).type);
    }

    /**
     * Builds the posted body as the app does: an Article with only id and source, wrapped in a
     * HistoryItem at the given position, then converted by ApiHistoryItem.from.
     */
    private static ApiHistoryItem view(String id, int source, long position) {
        Article article = new Article();
        article.id = id;
        article.source = source;
        return ApiHistoryItem.from(new HistoryItem(article, position), article);
    }
}
