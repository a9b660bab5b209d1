/*
 * Robolectric tests of ArticleRepository against the app's default database. setUp empties the
 * article, favorite and program tables, the tests insert articles built by the local factory, and
 * the requests run through getItems. Each cursor is mapped back to Articles and reduced to a list
 * of ids, so every assertion checks both which rows came back and their order. The cases cover: a
 * category list with a search term, ids kept in the order they were asked for, weekly shortform
 * promotion, bookmarks joined with favorites, a program reference resolved on read, and a tag
 * stored without a name.
 */
package co.selrania.android.medi.tv.model.database.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import be.zentevan.vtm.hetnieuws.core.data.NewsRequest;

import co.selrania.android.core.data.DatabaseManager;
import co.selrania.android.medi.tv.model.article.ArticleRequest;
import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.entity.Favorite;
import co.selrania.android.medi.tv.model.database.entity.Program;
import co.selrania.android.medi.tv.model.database.entity.Tag;
import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.query.filter.InFilter;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;
import co.selrania.android.serviceprovider.core.logging.LogcatLoggingService;
import co.selrania.android.serviceprovider.core.logging.LoggingService;
import co.selrania.android.serviceprovider.crashlytics.CrashlyticsCrashLoggingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArticleRepositoryTest {
    /**
     * Unix seconds, the same unit as DAY, so NOW - 2 * DAY is two days earlier in the unit
     * created_timestamp is stored in.
     */
    private static final long NOW = System.currentTimeMillis() / 1000;
    /**
     * 86400 seconds.
     */
    private static final long DAY = 24 * 60 * 60;

    private BaseDatabaseManager mDb;
    private ArticleRepository mArticles;

    @Before
    public void setUp() {
        ServiceProvider.register(LoggingService.class, new LogcatLoggingService());
        ServiceProvider.register(CrashLoggingService.class, new CrashlyticsCrashLoggingService());
        mDb = DatabaseManager.getDefaultDB(RuntimeEnvironment.getApplication());
        mArticles = (ArticleRepository) mDb.getRepository(Article.class);
        // Each test starts from empty tables, so the expected id lists hold only the rows that
        // test inserted.
        mArticles.deleteAll();
        mDb.getRepository(Favorite.class).deleteAll();
        mDb.getRepository(Program.class).deleteAll();
    }

    /**
     * Builds an unsaved Article with only the fields the queries below look at.
     */
    private static Article article(String id, int source, long created, String title) {
        Article article = new Article();
        article.id = id;
        article.source = source;
        article.created_timestamp = created;
        article.title = title;
        return article;
    }

    private void add(String id, int source, long created, String title) {
        mArticles.add(article(id, source, created, title));
    }

    private List<String> ids(List<Article> articles) {
        List<String> ids = new ArrayList<>();
        for (Article article : articles) {
            ids.add(article.getId());
        }
        return ids;
    }

    /**
     * The ids keep cursor order, so a wrong sort fails the list comparison even when the right
     * rows are returned.
     */
    private List<String> items(ArticleRequest request) {
        return ids(mArticles.getObjectListFromCursor(mArticles.getItems(request)));
    }

    @Test
    public void newsOfACategoryNewestFirstWithoutHiddenOnes() {
        // Columns are id, source, created, category, title. Only n1 and n2 are expected: n3 is in
        // sport, s1 has source 0 and n4 is marked hidden below. Newest first puts n2 (300) before
        // n1 (100).
        String[][] rows = {{"n1", "1", "100", "binnenland", "Brand in Gent"}, {"n2", "1", "300", "binnenland", "Files op de ring"},
                {"n3", "1", "200", "sport", "Club wint"}, {"s1", "0", "400", "binnenland", "Shortform"}, {"n4", "1", "500", "binnenland", "Verborgen"}};
        for (String[] row : rows) {
            Article article = article(row[0], Integer.parseInt(row[1]), Long.parseLong(row[2]), row[4]);
            article.category = row[3];
            article.hidden = row[0].equals("n4");
            mArticles.add(article);
        }

        NewsRequest request = new NewsRequest();
        request.category = "binnenland";
        assertEquals(Arrays.asList("n2", "n1"), items(request));

        // The query narrows the same category request: only n1's title "Brand in Gent" contains
        // "gent", and its case differs from the query.
        request.searchQuery = "gent";
        assertEquals(Arrays.asList("n1"), items(request));
    }

    @Test
    public void requestedIdsComeInTheirOwnOrder() {
        add("a", 1, 100, "A");
        add("b", 0, 200, "B");
        add("c", 3, 300, "C");
        ArticleRequest request = new ArticleRequest();
        request.type = ArticleRequest.Type.ALL;
        request.videoOnly = false;
        // The requested order c, a, b matches neither created time nor source, so the expected
        // list can only come from the order of the ids.
        request.ids = new String[]{"c", "a", "b"};

        assertEquals(Arrays.asList("c", "a", "b"), items(request));
        // getOrderedByInFilter also returns rows in the order of the filter's values, here b then
        // c.
        assertEquals(Arrays.asList("b", "c"), ids(mArticles.getObjectListFromCursor(mArticles.getOrderedByInFilter(new InFilter("_id", new String[]{"b", "c"})))));
    }

    @Test
    public void shortformsOfThisWeekComePromotedFirst() {
        // "recent" is one day old and not promoted. "old" (30 days) and "promoted" (2 days) are
        // both promoted. The expected order promoted, recent, old shows that the promotion only
        // lifts this week's shortforms, and that the 30-day-old one falls behind.
        add("recent", 0, NOW - DAY, "R");
        for (String[] row : new String[][]{{"old", "30"}, {"promoted", "2"}}) {
            Article article = article(row[0], 0, NOW - Integer.parseInt(row[1]) * DAY, row[0]);
            article.promoted = true;
            mArticles.add(article);
        }
        ArticleRequest request = new ArticleRequest();
        request.type = ArticleRequest.Type.SHORTFORM;
        request.videoOnly = false;

        assertEquals(Arrays.asList("promoted", "recent", "old"), items(request));
    }

    @Test
    public void bookmarksJoinFavoritesAndKeepTheArticleIds() {
        add("s1", 0, 100, "S1");
        add("s2", 0, 200, "S2");
        add("n1", 1, 300, "N1");
        FavoriteRepository favorites = (FavoriteRepository) mDb.getRepository(Favorite.class);
        // Favorites are stored in the order n1, s2, s1. Only the two source-0 articles are
        // expected, listed by their article ids s2 then s1.
        for (String id : new String[]{"n1", "s2", "s1"}) {
            Favorite favorite = new Favorite(mArticles.findById(id));
            // The timestamp is the number of favorites already stored, giving 0, 1 and 2 in
            // insertion order.
            favorite.setTimestamp(favorites.findAll().size());
            favorites.add(favorite);
        }
        ArticleRequest request = new ArticleRequest();
        request.type = ArticleRequest.Type.BOOKMARK;

        assertEquals(Arrays.asList("s2", "s1"), items(request));
    }

    @Test
    public void articleProgramIsLoadedLazily() {
        Article article = article("a1", 0, 100, "Aflevering");
        article.program_id = "p1";
        mArticles.add(article);
        add("a2", 0, 100, "Los");
        Program program = new Program();
        program.setId("p1");
        program.setTitle("Familie");
        mDb.getRepository(Program.class).add(program);

        // The program is added after the article, yet the label reads it: "Familie" and
        // "Aflevering" become "familie - aflevering". The program is therefore resolved when the
        // article is read, not when it is stored.
        assertEquals("familie - aflevering", mArticles.findById("a1").getAnalyticsLabel());
        // a2 has no program_id, so its program reference yields null.
        assertNull(mArticles.findById("a2").program.get());
    }

    @Test
    public void storedTagWithoutANameKeepsItAndTheTagsAfterIt() {
        Article article = article("t", 0, 100, "Tags");
        article.tags = new Tag.List();
        // The nameless tag comes first; after the reload both tags remain, with the null name kept
        // and the named tag still found by id.
        article.tags.add(new Tag("t1", null));
        article.tags.add(new Tag("t2", "Energie"));
        mArticles.add(article);

        Tag.List tags = mArticles.findById("t").tags;
        assertEquals(2, tags.size());
        assertNull(tags.get(0).name);
        assertEquals("Energie", tags.findWithId("t2").name);
    }
}
