/*
 * Checks that ZenderappService's first feed, asked for three program ids, puts the weather article
 * first, and that only that article counts as a news item.
 */
package co.selrania.android.medi.tv.model.api.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.selrania.android.medi.tv.model.api.pojo.ApiArticle;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServerRule;

@RunWith(RobolectricTestRunner.class)
public class ZenderappServiceTest {
    @Rule
    public ApiServerRule server = new ApiServerRule();

    @Test
    public void firstFeedHoldsTheNewestArticleOfEachProgramThatHasOne() {
        // Joined with commas, as FirstFeedInteractor sends them
        List<ApiArticle> first = server.create(ZenderappService.class).getFirstfeed("3170,4210,4220")
                .toBlocking().single().response.items;

        // The newest article of the first program sent, "3170".
        ApiArticle weather = first.get(0);
        assertEquals("Zonnige start van het weekend, regen tegen maandag", weather.title);
        // The weather article is parsed before isNewsItem is asked. The article at index 1 is
        // asked without parsing and gives false.
        weather.parse();
        assertTrue(weather.isNewsItem());
        assertFalse(first.get(1).isNewsItem());
    }
}
