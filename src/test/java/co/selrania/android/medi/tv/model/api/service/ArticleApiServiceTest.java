/*
 * Checks that ArticleApiService pages articles newest first. The first article of the page must
 * convert through toArticle into an Article whose title, category, program, duration, media URLs
 * and creation time match the server's data.
 */
package co.selrania.android.medi.tv.model.api.service;

import static org.junit.Assert.assertEquals;

import co.selrania.android.medi.core.model.api.ApiResponse;
import co.selrania.android.medi.tv.model.api.pojo.ApiArticle;
import co.selrania.android.medi.tv.model.database.entity.Article;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.Observable;
import server.ApiServerRule;

@RunWith(RobolectricTestRunner.class)
public class ArticleApiServiceTest {
    @Rule
    public ApiServerRule server = new ApiServerRule();

    @Test
    public void pagesOfArticlesComeNewestFirstAndFilledFromTheData() {
        ArticleApiService service = server.create(ArticleApiService.class);
        List<ApiArticle> page = service.getAllArticles(2, 2, null).toBlocking().single().response.items;

        // The page holds two articles, 1001 ahead of 1004.
        assertEquals(Arrays.asList(1001L, 1004L), ids(page));
        Article bridge = page.get(0).toArticle();
        assertEquals("Nieuwe fietsbrug over de rivier opent in het voorjaar", bridge.title);
        assertEquals("Binnenland", bridge.category);
        assertEquals("3168", bridge.program_id);
        assertEquals(95, bridge.video_duration);
        // Media and image URLs are expected under server.url(), the base of the port the rule
        // picked for this run.
        assertEquals(server.url() + "media/7001/video.mp4", bridge.video_url_default);
        assertEquals(server.url() + "images/fietsbrug-1520x855.jpg", bridge.image.get("full"));
        // created_timestamp is in seconds and must be about 7200 s, two hours, before now, within
        // 60 s.
        assertEquals(7200, System.currentTimeMillis() / 1000 - bridge.created_timestamp, 60);
    }

    /**
     * Blocks for the single response, then reads the ids of its items.
     */
    private static List<Long> ids(Observable<ApiResponse<ApiArticle>> articles) {
        return ids(articles.toBlocking().single().response.items);
    }

    /**
     * Keeps the ids in list order, so assertEquals on the result checks the ordering as well.
     */
    private static List<Long> ids(List<ApiArticle> articles) {
        List<Long> ids = new ArrayList<>();
        for (ApiArticle article : articles) {
            ids.add(article.id);
        }
        return ids;
    }
}
