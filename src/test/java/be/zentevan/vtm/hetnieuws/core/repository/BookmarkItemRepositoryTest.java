/*
 * Checks BookmarkItemRepository across two databases. Articles are stored through the library's
 * default database, bookmarks through the app's DatabaseManager, and a bookmark resolves its
 * article across the two by item id. Logging and crash-logging services are registered first. Both
 * tables are then emptied so the test starts from known rows.
 */
package be.zentevan.vtm.hetnieuws.core.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import be.zentevan.vtm.hetnieuws.core.entity.BookmarkItem;
import be.zentevan.vtm.hetnieuws.framework.data.DatabaseManager;

import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.orm.base.BaseRepository;
import co.selrania.android.orm.util.Order;
import co.selrania.android.orm.util.OrderBy;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;
import co.selrania.android.serviceprovider.core.logging.LogcatLoggingService;
import co.selrania.android.serviceprovider.core.logging.LoggingService;
import co.selrania.android.serviceprovider.crashlytics.CrashlyticsCrashLoggingService;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarkItemRepositoryTest {

    @Test
    public void bookmarkFindsItsArticleThroughTheAppDatabase() {
        ServiceProvider.register(LoggingService.class, new LogcatLoggingService());
        ServiceProvider.register(CrashLoggingService.class, new CrashlyticsCrashLoggingService());
        Application app = RuntimeEnvironment.getApplication();
        // the library's default database, as the feeds fill it
        BaseRepository<Article> articles = co.selrania.android.core.data.DatabaseManager.getDefaultDB(app).getRepository(Article.class);
        // Emptied first, so the counts below depend only on the rows added here.
        articles.deleteAll();
        for (String id : new String[]{"a1", "a2"}) {
            Article article = new Article();
            article.id = id;
            articles.add(article);
        }
        // The cast holds only while the app's manager returns a BookmarkItemRepository for
        // BookmarkItem.
        BookmarkItemRepository bookmarks = (BookmarkItemRepository) DatabaseManager.getInstance(app).getRepository(BookmarkItem.class);
        bookmarks.deleteAll();

        // Taken before adding, so the stored bookmark date can be checked as not earlier than this
        // moment.
        long before = System.currentTimeMillis();
        bookmarks.addBookmark(articles.findById("a1"));
        // Bookmarking a1 twice still leaves a single a1 bookmark; together with a2, the total
        // below is 2, not 3.
        bookmarks.addBookmark(articles.findById("a1"));
        bookmarks.addBookmark(articles.findById("a2"));

        // Ordered newest first by bookmarked date; only the size is checked.
        Vector<BookmarkItem> all = bookmarks.findAll(OrderBy.create("bookmarkedDate", Order.DESC));
        assertEquals(2, all.size());
        BookmarkItem bookmark = bookmarks.findBookmarkWithItemId("a1");
        assertNotNull(bookmark.getId());
        assertTrue(bookmark.getBookmarkedDate().getValue() >= before);
        // getItem looks up the article by the bookmark's item id.
        Article article = (Article) bookmark.getItem(app);
        assertEquals("a1", article.getId());
        // A second call returns the same instance, so the article found by the first lookup is
        // kept and handed out again.
        assertSame(article, bookmark.getItem(app));

        // Removing by article drops the a1 bookmark and leaves a2 as the only row.
        bookmarks.removeBookmark(article);

        assertNull(bookmarks.findBookmarkWithItemId("a1"));
        assertEquals("a2", bookmarks.findAll().get(0).getItemId());
    }
}
