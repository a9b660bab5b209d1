/*
 * Robolectric tests of FavoritesProvider and HistoryProvider for a signed-in account, against the
 * ApiServerRule server. setUp signs out, empties the account, user, favorite and history tables,
 * initializes GigyaApiManager, signs in "demo-account" and waits for the Full tier before reading
 * the access token. It then creates the two services against the server and binds them, with the
 * repositories, into the app module that providers built from app draw on. Each test writes
 * through a provider, polls the server until the write arrives, drops the local copy and checks
 * that the provider gets the data back from the server.
 */
package co.selrania.android.medi.tv.model.provider;

import static co.selrania.android.medi.core.gigya.SignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.selrania.android.core.data.DatabaseManager;
import co.selrania.android.medi.core.gigya.GigyaApiManager;
import co.selrania.android.medi.core.gigya.SignIn;
import co.selrania.android.medi.core.gigya.data.Account;
import co.selrania.android.medi.core.gigya.data.User;
import co.selrania.android.medi.tv.AccountTestApp;
import co.selrania.android.medi.tv.history.HistoryService;
import co.selrania.android.medi.tv.model.api.service.FavoriteService;
import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.entity.Favorite;
import co.selrania.android.medi.tv.model.database.entity.HistoryItem;
import co.selrania.android.medi.tv.model.database.entity.Program;
import co.selrania.android.medi.tv.model.database.repository.FavoriteRepository;
import co.selrania.android.medi.tv.model.database.repository.HistoryItemRepository;
import co.selrania.android.orm.base.BaseDatabaseManager;

import com.gigya.socialize.android.GSAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.ApiServerRule;

/**
 * Favourites and history of the signed-in account's master profile, through the providers and the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class AccountProvidersTest {
    /**
     * The rule gives each test its own running server.
     */
    @Rule
    public ApiServerRule server = new ApiServerRule();

    private AccountTestApp app;
    private FavoriteService favorites;
    private HistoryService history;
    private String token;

    @Before
    public void setUp() throws Exception {
        SignIn.registerServices();
        app = (AccountTestApp) RuntimeEnvironment.getApplication();
        BaseDatabaseManager db = DatabaseManager.getDefaultDB(app);
        // Logging out before clearing the tables means the sign-in below starts from no session.
        GSAPI.getInstance().logout();
        db.getRepository(Account.class).deleteAll();
        db.getRepository(User.class).deleteAll();
        db.getRepository(Favorite.class).deleteAll();
        db.getRepository(HistoryItem.class).deleteAll();
        final GigyaApiManager manager = new GigyaApiManager(app, db, "gigya-key", "user-key");
        manager.initializeGigya(null);
        SignIn.signIn("demo-account");
        // The token is read only once the account reaches the Full tier; the server calls in the
        // tests pass it.
        waitFor(() -> manager.isCompliant(co.selrania.android.medi.core.gigya.Tier.Full));
        token = manager.getAccessToken();
        favorites = server.create(FavoriteService.class);
        history = server.create(HistoryService.class);
        // Both tests build their providers after these bindings, so the providers reach this
        // manager, these repositories and the services created against the test server.
        app.module.bind(GigyaApiManager.class, manager)
                .bind(FavoriteRepository.class, (FavoriteRepository) db.getRepository(Favorite.class))
                .bind(FavoriteService.class, favorites)
                .bind(HistoryItemRepository.class, (HistoryItemRepository) db.getRepository(HistoryItem.class))
                .bind(HistoryService.class, history);
    }

    @Test
    public void favouritesAreAddedListedAndRemovedForTheMasterProfile() throws Exception {
        final FavoritesProvider provider = new FavoritesProvider(app);
        final Program program = new Program();
        program.setId("4210");

        provider.add(program);
        // The provider's add does not finish synchronously, so the test polls the server's list
        // for profile "sp-demo-1" until the favorite shows up.
        waitFor(() -> !favorites.listFavorites("demo-account", "sp-demo-1", token).toBlocking().single().response.isEmpty());
        // Gone here, listed again from the server
        provider.removeAll();
        // Synchronized because emissions may be appended on another thread while waitFor reads the
        // list.
        final List<List<Favorite>> emitted = Collections.synchronizedList(new ArrayList<List<Favorite>>());
        provider.observableFindAllOfType(Program.class).subscribe(emitted::add);
        // No local list (an empty one is not emitted), then the server's
        waitFor(() -> !emitted.isEmpty());
        // With the local list emptied, the first emission is the server's list holding the single
        // favorite 4210.
        List<Favorite> listed = emitted.get(0);
        assertEquals(1, listed.size());
        assertEquals("4210", listed.get(0).getObjectId());
        assertTrue(provider.isFavorited(program));

        // isFavorited is false straight after remove, while the server list and the local list are
        // only polled until they empty.
        provider.remove(program);
        assertTrue(!provider.isFavorited(program));
        waitFor(() -> favorites.listFavorites("demo-account", "sp-demo-1", token).toBlocking().single().response.isEmpty()
                && provider.findAllOfType(Program.class).isEmpty());
    }

    @Test
    public void viewsAreAddedAndListedBackFromTheServer() throws Exception {
        final HistoryProvider provider = new HistoryProvider(app);
        Article article = new Article();
        article.id = "v501";
        article.source = Article.ArticleSource.VTM_LONGFORM;
        article.video_duration = 600;

        // Position 598000 on a 600 s video; the value read back from the server below is 590000.
        provider.add(article, 598000);
        waitFor(() -> !history.listHistoryV2("demo-account", "sp-demo-1", token).toBlocking().single().getResponse().isEmpty());
        provider.removeAll();
        // A fresh provider after removeAll has nothing held locally, so what findAll returns comes
        // from the server.
        final HistoryProvider restarted = new HistoryProvider(app);
        waitFor(() -> !restarted.findAll().isEmpty());

        HistoryItem item = restarted.findAll().get(0);
        assertEquals("v501", item.objectId);
        assertEquals(590000, item.position);
        // The stored timestamp must fall within 60000 ms of now.
        assertEquals(System.currentTimeMillis(), item.timestamp, 60000d);
    }
}
