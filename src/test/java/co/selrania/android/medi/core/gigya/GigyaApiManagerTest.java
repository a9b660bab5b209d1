/*
 * Tests GigyaApiManager's sign-in chain against the server that ApiServerRule runs for each test.
 * A sign-in through the SDK should end in one accountSignedIn after the token, subprofile and tier
 * steps, even when the tier request fails. Account refresh, expiry, session migration and stored
 * tiers are each covered by their own test. setUp logs the SDK out and empties the Account and
 * User tables, so no state from an earlier test carries over. Callback names collect in events in
 * arrival order, and the tests wait on its size.
 */
package co.selrania.android.medi.core.gigya;

import static co.selrania.android.medi.core.gigya.SignIn.signIn;
import static co.selrania.android.medi.core.gigya.SignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import co.selrania.android.core.data.DatabaseManager;
import co.selrania.android.medi.core.gigya.data.Account;
import co.selrania.android.medi.core.gigya.data.User;
import co.selrania.android.orm.base.BaseDatabaseManager;

import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServerRule;

@RunWith(RobolectricTestRunner.class)
public class GigyaApiManagerTest {
    @Rule
    public ApiServerRule server = new ApiServerRule();

    private Context context;
    private BaseDatabaseManager db;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        SignIn.registerServices();
        context = RuntimeEnvironment.getApplication();
        db = DatabaseManager.getDefaultDB(context);
        // Without this logout, a session left in the SDK by the previous test could sign the new
        // manager in before the test's own sign-in.
        GSAPI.getInstance().logout();
        db.getRepository(Account.class).deleteAll();
        db.getRepository(User.class).deleteAll();
    }

    /**
     * Records "in" or "out" per callback. The tests wait on the size of this list because the
     * chain finishes on a background thread.
     */
    private void listen(GigyaApiManager manager) {
        manager.addAccountCallback(new GigyaApiManager.AccountCallback() {
            @Override
            public void accountSignedIn(String username, String avatarURL) {
                events.add("in");
            }

            @Override
            public void accountSignedOut() {
                events.add("out");
            }
        });
    }

    private GigyaApiManager manager() {
        GigyaApiManager manager = new GigyaApiManager(context, db, "gigya-key", "user-key");
        // Gigya is initialized before the listener is added. The migration test skips this call on
        // purpose.
        manager.initializeGigya(null);
        listen(manager);
        return manager;
    }

    @Test
    public void aSignInRunsTheTokenSubprofileAndTierChainUpToAccountSignedIn() throws Exception {
        GigyaApiManager manager = manager();

        signIn("demo-account");
        // waitFor polls for up to ten seconds and fails with "timed out" after that. Between
        // checks it idles the main looper and sleeps 20 ms, so callbacks posted to the main thread
        // get to run.
        waitFor(() -> !events.isEmpty());

        assertEquals(Collections.singletonList("in"), events);
        assertEquals("demo-account", manager.getAccount().uid);
        assertNotNull(manager.getAccessToken());
        assertEquals("Lotte", manager.getMasterUser().firstName);
        assertEquals(2, manager.getUsers(true).size());
        assertTrue(manager.isCompliant(TierContext.VOD));
    }

    @Test
    public void aSignInWhoseTierRequestFailsStillReachesAccountSignedIn() throws Exception {
        GigyaApiManager manager = manager();
        // Any request whose path ends in /compliant fails with an IOException, and every other
        // request proceeds. Only the tier step of the chain fails.
        manager.setOkhttpClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith("/compliant")) {
                throw new IOException("offline");
            }
            return chain.proceed(chain.request());
        }).build());

        signIn("demo-account");
        waitFor(() -> !events.isEmpty());

        assertEquals(Collections.singletonList("in"), events);
        // The failed tier request leaves no VOD compliance, yet the sign-in was still reported on
        // the line above.
        assertFalse(manager.isCompliant(TierContext.VOD));
    }

    @Test
    public void refreshingAccountInfoOfTheSessionsAccountKeepsItSignedIn() throws Exception {
        GigyaApiManager manager = manager();
        signIn("demo-account");
        waitFor(() -> !events.isEmpty());
        List<Integer> statuses = new ArrayList<>();

        // The cast makes the method reference an AccountUpdateCallback, so each reported status is
        // appended to statuses.
        manager.refreshAccountInfo((GigyaApiManager.AccountUpdateCallback) statuses::add);
        // The refresh produces a second callback event, making the list two long. Only its count
        // is checked, not its content.
        waitFor(() -> events.size() == 2);

        assertEquals(Collections.singletonList(GigyaApiManager.AccountUpdateCallback.LOGGED_IN), statuses);
        assertTrue(manager.isLoggedIn());
    }

    @Test
    public void anExpiredSessionErrorSignsTheAccountOut() {
        // An account stored by an earlier run, whose session the sign-in service no longer knows
        Account stored = new Account();
        stored.uid = "demo-account";
        // The stored account is what makes the freshly built manager report logged in, before any
        // request is sent.
        stored.setSession(new GSSession("old-token", "old-secret", 0));
        db.getRepository(Account.class).add(stored);
        GigyaApiManager manager = manager();
        assertTrue(manager.isLoggedIn());
        List<Integer> statuses = new ArrayList<>();

        // There is no wait here: the asserts below expect the EXPIRED status, the "out" event and
        // the deleted row by the time the call returns.
        manager.refreshAccountInfo((GigyaApiManager.AccountUpdateCallback) statuses::add);

        assertEquals(Collections.singletonList(GigyaApiManager.AccountUpdateCallback.EXPIRED), statuses);
        assertFalse(manager.isLoggedIn());
        assertTrue(events.contains("out"));
        assertTrue(db.getRepository(Account.class).findAll().isEmpty());
    }

    @Test
    public void migratingASessionBeforeGigyaIsInitializedSignsItsAccountIn() throws Exception {
        // The session of an earlier sign-in, handed over before this manager initialized Gigya
        GSAPI.getInstance().setAccountsEventListener(null);
        signIn("demo-account");
        GSSession session = GSAPI.getInstance().getSession();
        // Built without initializeGigya, which is the case this test is about.
        GigyaApiManager manager = new GigyaApiManager(context, db, "gigya-key", "user-key");
        listen(manager);
        List<Integer> statuses = new ArrayList<>();

        manager.tryDataMigrate("demo-account", session, statuses::add);
        waitFor(() -> !events.isEmpty());

        assertEquals(Collections.singletonList(GigyaApiManager.AccountUpdateCallback.LOGGED_IN), statuses);
        assertEquals(Collections.singletonList("in"), events);
        assertEquals("demo-account", manager.getAccount().uid);
    }

    @Test
    public void tiersFollowTheMasterProfileAndAreKeptUntilSignOut() throws Exception {
        GigyaApiManager manager = manager();

        // A new account: its master profile, made by the chain, has no first name yet
        signIn("uid-new");
        // For uid-new, the master profile has no first name, so only the Light tier is expected
        // below.
        waitFor(() -> !events.isEmpty());

        assertTrue(manager.isCompliant(Tier.Light));
        assertFalse(manager.isCompliant(Tier.Medium));
        assertFalse(manager.isCompliant(TierContext.VOD));
        // A second manager that neither initialized nor signed in still reports Light, so the tier
        // outlives the instance that fetched it.
        assertTrue(new GigyaApiManager(context, db, "gigya-key", "user-key").isCompliant(Tier.Light));
        manager.signOut();
        // signOut drops the kept tier, so even Light no longer holds.
        assertFalse(manager.isCompliant(Tier.Light));
    }
}
