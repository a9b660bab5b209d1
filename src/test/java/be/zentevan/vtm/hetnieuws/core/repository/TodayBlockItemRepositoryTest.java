/*
 * Checks TodayBlockItemRepository on the app database: five block rows are stored out of order,
 * then findOrdered and findCarouselItems are read back. Ordering uses a combined block-and-article
 * index, and carousel rows are kept out of the ordered list. Carousel articles are resolved
 * through the ArticleRepository that the test hands to the block repository before reading.
 */
package be.zentevan.vtm.hetnieuws.core.repository;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import be.zentevan.vtm.hetnieuws.core.entity.TodayBlockItem;
import be.zentevan.vtm.hetnieuws.framework.data.DatabaseManager;

import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;
import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;
import co.selrania.android.serviceprovider.core.logging.LogcatLoggingService;
import co.selrania.android.serviceprovider.core.logging.LoggingService;
import co.selrania.android.serviceprovider.crashlytics.CrashlyticsCrashLoggingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TodayBlockItemRepositoryTest {

    @Test
    public void blocksAreOrderedAndCarouselsResolveTheirArticles() {
        ServiceProvider.register(LoggingService.class, new LogcatLoggingService());
        ServiceProvider.register(CrashLoggingService.class, new CrashlyticsCrashLoggingService());
        Application app = RuntimeEnvironment.getApplication();
        // Both repositories come from the same app DatabaseManager, so articles and blocks live in
        // one database.
        BaseDatabaseManager db = DatabaseManager.getInstance(app);
        ArticleRepository articles = (ArticleRepository) db.getRepository(Article.class);
        TodayBlockItemRepository blocks = (TodayBlockItemRepository) db.getRepository(TodayBlockItem.class);
        // Both tables are emptied, so only the rows added below take part.
        articles.deleteAll();
        blocks.deleteAll();
        for (String id : new String[]{"a1", "a2", "a3"}) {
            Article article = new Article();
            article.id = id;
            articles.add(article);
        }
        // block, article index, type, article id
        Object[][] rows = {{1, 1, "topstories", "a3"}, {0, 1, "carousel", "missing"}, {2, 0, "list", "a1"},
                {1, 0, "topstories", "a2"}, {0, 0, "carousel", "a1"}};
        // The rows are added out of order, so the order of the results comes from the repository's
        // sort and not from insertion.
        for (Object[] row : rows) {
            TodayBlockItem item = new TodayBlockItem();
            item.setBlockType((String) row[2]);
            item.setArticleId((String) row[3]);
            item.setBlockIndex((Integer) row[0]);
            item.setArticleIndex((Integer) row[1]);
            // Called once every field is set; each row has a distinct combination of block and
            // article index.
            item.generateId();
            blocks.add(item);
        }
        // Set before findCarouselItems, which resolves article ids through this repository.
        blocks.setArticleRepository(articles);

        List<String> ordered = new ArrayList<>();
        for (TodayBlockItem item : blocks.findOrdered()) {
            // getBlockArticleIndex combines the block and article indexes; by the expected values,
            // block 1 with article 1 gives 1001 and block 2 with article 0 gives 2000.
            ordered.add(item.getBlockArticleIndex() + ":" + item.getArticleId());
        }
        List<String> carousel = new ArrayList<>();
        for (Article article : blocks.findCarouselItems()) {
            carousel.add(article.getId());
        }

        // The two carousel rows of block 0 are absent from the ordered list; the other rows follow
        // block index, then article index.
        assertEquals(Arrays.asList("1000:a2", "1001:a3", "2000:a1"), ordered);
        // All three stored articles are expected, in id order, although the carousel rows name
        // only a1 and an id with no stored article; that id adds nothing to the list.
        assertEquals(Arrays.asList("a1", "a2", "a3"), carousel);
    }
}
