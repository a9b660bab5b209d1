/*
 * Robolectric tests of UsageService hit counting per item for user "u1". incrementHitCount writes
 * on the service's own thread, so the hit helper reads the stored count, increments it, then polls
 * getEntry until the count rises. getPopularItemIds is expected to list items from most to least
 * hit.
 */
package co.selrania.android.medi.tv.model.service;

import static org.junit.Assert.assertEquals;

import co.selrania.android.medi.tv.TvTestCase;
import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.entity.UsageEntry;

import java.util.Arrays;

import org.junit.Test;

public class UsageServiceTest extends TvTestCase {

    private static Article article(String id) {
        Article article = new Article();
        article.id = id;
        return article;
    }

    /**
     * One hit, once the service's own thread has written the one before (each hit reads the
     * stored count first).
     */
    private static void hit(UsageService usage, String id) throws InterruptedException {
        // An item with no entry yet counts as 0 hits.
        UsageEntry before = usage.getEntry(article(id), "u1");
        int count = before == null ? 0 : before.hitCount;
        usage.incrementHitCount(article(id), "u1");
        // Polls at most 200 times, 10 ms apart (about 2 s). On timeout it returns silently, and
        // the assertions in the test then fail.
        for (int i = 0; i < 200; i++) {
            UsageEntry entry = usage.getEntry(article(id), "u1");
            if (entry != null && entry.hitCount > count) {
                return;
            }
            Thread.sleep(10);
        }
    }

    @Test
    public void hitsCountedPerItemAndMostUsedFirst() throws InterruptedException {
        clear(UsageEntry.class);
        UsageService usage = graph.get(UsageService.class);
        hit(usage, "a");
        hit(usage, "b");
        hit(usage, "b");

        // b has 2 hits and a has 1, so b comes first.
        assertEquals(Arrays.asList("b", "a"), usage.getPopularItemIds(Article.class, "u1", 10));
    }

    @Test
    public void twoHitsInARowBothCounted() throws InterruptedException {
        clear(UsageEntry.class);
        UsageService usage = graph.get(UsageService.class);
        // Two increments are posted back to back, without waiting in between.
        usage.incrementHitCount(article("a"), "u1");
        usage.incrementHitCount(article("a"), "u1");
        // the service's thread has written both once the last-posted write is in
        hit(usage, "b");

        // Both increments count: the second one read the stored result of the first, giving 2
        // rather than 1.
        assertEquals(2, usage.getEntry(article("a"), "u1").hitCount);
        // a with 2 hits ranks above b with 1.
        assertEquals(Arrays.asList("a", "b"), usage.getPopularItemIds(Article.class, "u1", 10));
    }
}
