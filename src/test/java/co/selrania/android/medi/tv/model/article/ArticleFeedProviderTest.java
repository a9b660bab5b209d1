/*
 * Runs the graph's ArticleService against the rule's server and the default database, and reads
 * the last list each request emits. One test syncs a news category, then syncs it again once its
 * sync marker is removed. Another keeps a shortform article stored ten weeks ago and drops one
 * stored twenty weeks ago. A third runs a longform sync a second time on an emptied table and must
 * get only the changes. The last reads the most-watched ids from the default preferences without
 * the API. setUp empties the Article, Program and Favorite tables first.
 */
package co.selrania.android.medi.tv.model.article;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import be.zentevan.vtm.hetnieuws.core.data.NewsRequest;

import co.selrania.android.medi.core.model.provider.PreferencesProvider;
import co.selrania.android.medi.tv.TvTestCase;
import co.selrania.android.medi.tv.model.article.interactor.ArticleFeedInteractor;
import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.entity.Favorite;
import co.selrania.android.medi.tv.model.database.entity.Program;
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class ArticleFeedProviderTest extends TvTestCase {
    /**
     * Seconds in a week, 604800, since created_timestamp is counted in seconds.
     */
    private static final long WEEK = 7 * 24 * 60 * 60;

    private ArticleService mService;

    @Before
    public void setUp() {
        // Runs after setUpGraph, so db is already open.
        clear(Article.class, Program.class, Favorite.class);
        mService = graph.get(ArticleService.class);
    }

    /**
     * The last list that the service emits: the stored one, then the one read after the sync.
     */
    private List<String> ids(ArticleRequest request) {
        // The request must emit at least one list. Otherwise last stays null and the loop below
        // throws a NullPointerException.
        List<Article> last = null;
        // toIterable blocks until the Observable completes, so the sync has finished before the
        // ids are read.
        for (List<Article> articles : mService.getArticlesList(request).toBlocking().toIterable()) {
            last = articles;
        }
        List<String> ids = new ArrayList<>();
        for (Article article : last) {
            ids.add(article.getId());
        }
        return ids;
    }

    @Test
    public void newsOfACategorySyncedAndKeptAfterTheNextSync() {
        NewsRequest request = new NewsRequest();
        request.category = "Binnenland";

        // The three Binnenland articles of the data, in the order the service gives them.
        assertEquals(Arrays.asList("1006", "1001", "1007"), ids(request));

        // The next sync once the feed is stale again asks for what changed since the last one.
        PreferencesProvider.getSyncPrefs(app).edit().remove("Articles.Nieuws.All").commit();
        // A new request, so nothing from the first one carries over, and the same three ids must
        // come back.
        NewsRequest again = new NewsRequest();
        again.category = "Binnenland";
        assertEquals(Arrays.asList("1006", "1001", "1007"), ids(again));
    }

    @Test
    public void shortformSyncDropsOnlyArticlesOlderThanSixteenWeeks() {
        ArticleRepository articles = (ArticleRepository) db.getRepository(Article.class);
        long now = System.currentTimeMillis() / 1000;
        // 20 weeks is past the sixteen-week limit, while 10 weeks is inside it.
        for (String[] row : new String[][]{{"old", "20"}, {"kept", "10"}}) {
            Article article = new Article();
            article.id = row[0];
            article.source = Article.ArticleSource.VTM_SHORTFORM;
            // For "kept", 10 * 604800 = 6048000 s before now.
            article.created_timestamp = now - Long.parseLong(row[1]) * WEEK;
            articles.add(article);
        }
        ArticleRequest request = new ArticleRequest();
        request.type = ArticleRequest.Type.SHORTFORM;
        request.videoOnly = false;

        // The seven synced articles come first and "kept" comes last, while "old" is gone.
        assertEquals(Arrays.asList("1006", "1001", "1002", "1005", "1004", "1007", "1009", "kept"), ids(request));
    }

    @Test
    public void longformSyncAsksOnlyForWhatChangedSinceTheLastOne() {
        ArticleRequest request = new ArticleRequest();
        request.type = ArticleRequest.Type.LONGFORM;
        assertEquals(Arrays.asList("v502", "v501", "v505", "v506", "v507"), ids(request));

        // Emptying the table and removing the "Longform.Feed.All" marker makes the next run sync
        // again, with only the rows it stores in the table.
        db.getRepository(Article.class).deleteAll();
        PreferencesProvider.getSyncPrefs(app).edit().remove("Longform.Feed.All").commit();
        ArticleRequest again = new ArticleRequest();
        again.type = ArticleRequest.Type.LONGFORM;
        // This run only syncs, and its ids are ignored.
        ids(again);
        // Nothing newer came, so the service gives no second list: the table tells what came.
        again.withApi = false;
        // Read from the table alone, only v502 and v501 are there: what the second sync stored.
        assertEquals(Arrays.asList("v502", "v501"), ids(again));
    }

    @Test
    public void mostWatchedWithOneStoredIdShowsThatArticle() {
        // Two shortform rows are stored, but the preference below names only one of them.
        ArticleRepository articles = (ArticleRepository) db.getRepository(Article.class);
        for (String id : new String[]{"watched", "other"}) {
            Article article = new Article();
            article.id = id;
            article.source = Article.ArticleSource.VTM_SHORTFORM;
            articles.add(article);
        }
        // The id goes into the default shared preferences under KEY_MOSTWATCHED, not into the sync
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ArticleFeedInteractor.KEY_MOSTWATCHED, "watched").commit();
        ArticleRequest request = new ArticleRequest();
        request.type = ArticleRequest.Type.MOST_WATCHED;
        request.videoOnly = false;
        // With withApi false, only the stored rows and that preference decide the list.
        request.withApi = false;

        // "other" is stored but not named, so it is left out.
        assertEquals(Arrays.asList("watched"), ids(request));
    }
}
