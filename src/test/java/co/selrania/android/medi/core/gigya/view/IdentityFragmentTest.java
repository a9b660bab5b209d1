/*
 * Drives IdentityFragment's bridge methods and lifecycle directly, the way its web page and host
 * activity would. The close action set in setUp appends each success flag to results, so the list
 * shows how many times the flow ended and how. The tests cover: a single close however many
 * closing calls follow, a null setting being removed, a page logout signing out the Gigya manager,
 * and destroying the activity right after the first page load.
 */
package co.selrania.android.medi.core.gigya.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import co.selrania.android.core.data.DatabaseManager;
import co.selrania.android.medi.core.R;
import co.selrania.android.medi.core.gigya.GigyaApiManager;
import co.selrania.android.medi.core.gigya.SignIn;
import co.selrania.android.medi.core.gigya.data.Account;

import com.gigya.socialize.android.GSAPI;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IdentityFragmentTest {
    /**
     * JUnit builds a new test instance per test, so each test gets a fresh fragment and an empty
     * results list.
     */
    private final IdentityFragment fragment = new IdentityFragment();
    private final List<Boolean> results = new ArrayList<>();

    @Before
    public void setUp() {
        SignIn.registerServices();
        GSAPI.getInstance().logout();
        // The close action is a Kotlin function type, so the Java lambda has to return
        // Unit.INSTANCE.
        fragment.setCloseAction(success -> {
            results.add(success);
            return Unit.INSTANCE;
        });
    }

    @Test
    public void theFirstBridgeCallThatClosesEndsTheFlowOnce() {
        // Moving from login to register is not a closing change, so results stays empty.
        fragment.screenChange("login", "register");
        assertTrue(results.isEmpty());

        // A null next screen closes the flow with true. The two closing calls after it add
        // nothing, because only the first close counts, leaving results as [true].
        fragment.screenChange("register", null);
        fragment.onRequestConsumptionResult(false);
        fragment.logoutSuccess();

        assertEquals(Collections.singletonList(true), results);
    }

    @Test
    public void aSettingSetToNullIsRemoved() {
        fragment.setFirebaseInstanceId("client-1");
        fragment.setFirebaseInstanceId(null);

        assertNull(fragment.getFirebaseInstanceId());
    }

    @Test
    public void aLogoutOfThePageSignsTheAccountOut() {
        // Stored accounts are cleared so that isLoggedIn below reflects only this test's sign-in.
        DatabaseManager.getDefaultDB(RuntimeEnvironment.getApplication()).getRepository(Account.class).deleteAll();
        GigyaApiManager manager = new GigyaApiManager(RuntimeEnvironment.getApplication(),
                DatabaseManager.getDefaultDB(RuntimeEnvironment.getApplication()), "gigya-key");
        manager.initializeGigya(null);
        SignIn.signIn("uid-1");
        // Asserted right after signIn without waiting, so this test expects the SDK sign-in to
        // reach the manager synchronously.
        assertTrue(manager.isLoggedIn());

        // The fragment holds no reference to this manager, yet the page logout must sign it out
        // and also end the flow with true.
        fragment.logoutSuccess();

        assertFalse(manager.isLoggedIn());
        assertEquals(Collections.singletonList(true), results);
    }

    @Test
    public void leavingRightAfterTheFirstPageLoadsEndsQuietly() {
        // setup() takes the activity to resumed, and commitNow attaches the fragment synchronously
        // so its view exists on the next line.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        WebView webview = fragment.getView().findViewById(R.id.webview);
        // Calls the web view client's onPageFinished by hand with the last loaded URL, as if the
        // first page had just finished.
        shadowOf(webview).getWebViewClient().onPageFinished(webview, shadowOf(webview).getLastLoadedUrl());

        controller.pause().stop().destroy();
        // Advances the main looper by 200 ms after the destroy, so delayed work posted by the page
        // load runs against a destroyed fragment. The test passes when this throws nothing and the
        // view is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertNull(fragment.getView());
    }
}
