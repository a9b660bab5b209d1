/*
 * Builds a NewsApiService Retrofit proxy against the test API server and checks how the menu and
 * home-layout responses map onto the entity classes. Each call returns an observable that the test
 * blocks on for its single emission.
 */
package be.zentevan.vtm.hetnieuws.core.data.sync.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import be.zentevan.vtm.hetnieuws.core.data.breaking.Breaking;
import be.zentevan.vtm.hetnieuws.core.data.sync.pojo.ApiTodayResponse;
import be.zentevan.vtm.hetnieuws.core.entity.MenuItem;
import be.zentevan.vtm.hetnieuws.core.entity.TodayBlockItem;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.RestAdapter;
import server.ApiServerRule;

@RunWith(RobolectricTestRunner.class)
public class NewsApiServiceTest {
    @Rule
    public ApiServerRule server = new ApiServerRule();

    // Built as CategoryService builds it
    private NewsApiService service() {
        return new RestAdapter.Builder().setEndpoint(server.url()).build().create(NewsApiService.class);
    }

    @Test
    public void menuHoldsTheCategoriesOfTheData() {
        // single() fails unless the observable emits exactly one value.
        List<MenuItem> menu = service().getMenuFeed().toBlocking().single().response.items;

        assertEquals(6, menu.size());
        assertEquals("Binnenland", menu.get(0).getName());
        assertEquals("11", menu.get(0).getTermId());
        // The link is built on the server's own URL, so it is compared against server.url() rather
        // than a fixed host.
        assertEquals(server.url() + "categorie/11", menu.get(0).getLink());
        // The sixth entry is the traffic category, and it is not shown in the app.
        assertTrue(menu.get(5).isTraffic());
        assertFalse(menu.get(5).isShowInApp());
    }

    @Test
    public void homeLayoutFillsItsBlocksWithTheNewestArticlesAndNamesTheBreakingNews() {
        ApiTodayResponse home = service().getTodayBlock().toBlocking().single();

        TodayBlockItem promoted = home.response.items.get(0);
        TodayBlockItem binnenland = home.response.items.get(1);
        // Both blocks start with the same two articles, 1006 then 1001, and differ only in the
        // third.
        assertEquals(Arrays.asList("1006", "1001", "1002"), promoted.getArticles());
        assertEquals(Arrays.asList("1006", "1001", "1007"), binnenland.getArticles());
        assertEquals("category", binnenland.getBlockType());
        // CategoryService copies each block so, taking its category
        assertEquals("11", new TodayBlockItem(binnenland).getCategoryId());
        assertEquals("1006", home.breaking.getArticleId());
        // The breaking article, 1006, is also the first article of both blocks.
        assertEquals(Breaking.PHASE_THREE, home.breaking.getPhase());
    }
}
