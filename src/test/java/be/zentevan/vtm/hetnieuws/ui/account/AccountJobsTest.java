/*
 * Exercises the drawer screens' account popup, the login and sign-out flow through LoginActivity's
 * IdentityFragment, and the deep links the app declares, all under Robolectric with one test API
 * server for the class. The popup helper clicks the toolbar's profile item and reads the titles
 * from the ListView inside the latest PopupWindow. The click helper then clicks an item of that
 * same list, so popup must be called before each click. SignIn drives the session in the login
 * test. The link helper resolves a URI to its declared activity and returns the intent that
 * activity starts.
 */
package be.zentevan.vtm.hetnieuws.ui.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.PopupWindow;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.BaseDrawerActivity;
import be.zentevan.vtm.hetnieuws.ui.news.DetailActivity;
import be.zentevan.vtm.hetnieuws.ui.news.NewsActivity;
import be.zentevan.vtm.hetnieuws.ui.video.VideoPlayerActivity;

import co.selrania.android.medi.core.gigya.GigyaApiManager;
import co.selrania.android.medi.core.gigya.LoginAction;
import co.selrania.android.medi.core.gigya.SignIn;
import co.selrania.android.medi.core.gigya.Tier;
import co.selrania.android.medi.core.gigya.TierContext;
import co.selrania.android.medi.core.gigya.view.IdentityFragment;

import com.gigya.socialize.android.GSAPI;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ApiServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account popup menu of the drawer screens, the login through LoginActivity and the identity
 * flow, and the deep links that the launcher declares.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * One server for every test in the class.
     */
    @ClassRule
    public static final ApiServerRule sServer = new ApiServerRule();

    @Before
    public void setUp() {
        // Logs out of the SDK before each test so every test starts signed out, which the
        // signed-out menu depends on.
        GSAPI.getInstance().logout();
    }

    @Test
    public void signedOutMenuOpensLoginTermsPrivacyAndContact() {
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Discards the first activity the launcher started during setup, if any, so the next read
        // sees only what a menu click starts.
        shadow.getNextStartedActivity();

        // Signed out, the popup has four entries: login, terms, privacy and contact.
        assertEquals(titles(R.string.menu_login, R.string.menu_terms, R.string.menu_privacy, R.string.menu_contact), popup(activity));
        click(activity, 0);
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The popup is opened again before each click, so the click goes to a freshly shown list.
        popup(activity);
        click(activity, 1);
        // The terms and privacy entries open their URLs as the intent data.
        assertEquals(Uri.parse(BaseDrawerActivity.TERMS_URL), shadow.getNextStartedActivity().getData());
        popup(activity);
        click(activity, 2);
        assertEquals(Uri.parse(BaseDrawerActivity.PRIVACY_URL), shadow.getNextStartedActivity().getData());
        popup(activity);
        click(activity, 3);
        // The contact entry opens a chooser wrapping the mail intent; its first recipient is read
        // from resources.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.profile_contact_content_to), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void loginThroughTheIdentityFlowSignsInThenTheMenuOffersDashboardAndLogout() throws Exception {
        // Prepares the SignIn helper's services before any screen is built.
        SignIn.registerServices();
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        shadow.getNextStartedActivity();
        popup(activity);
        click(activity, 0);
        // Builds the login screen from the intent that the login entry started, so it gets
        // whatever extras that entry set.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadow.getNextStartedActivity()).setup().get();
        IdentityFragment identity = (IdentityFragment) login.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The fragment in the container is set up for a login rather than another action.
        assertTrue(identity.getAction() instanceof LoginAction);
        GigyaApiManager gigya = login.getGigyaApiManager();

        // The identity pages sign in on the SDK, then report the consumption result
        SignIn.signIn("uid-1");
        identity.onRequestConsumptionResult(true);
        // Waits until the SDK session exists and the login screen is finishing.
        SignIn.waitFor(() -> gigya.isLoggedIn() && login.isFinishing());
        // The login screen reports success to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // Signed in, dashboard replaces login at position 0 and logout is added at position 4.
        assertEquals(titles(R.string.menu_dashboard, R.string.menu_terms, R.string.menu_privacy, R.string.menu_contact, R.string.menu_logout),
                popup(activity));
        click(activity, 0);
        // The dashboard entry starts an activity whose action extra is "dashboard".
        assertEquals("dashboard", shadow.getNextStartedActivity().getStringExtra("action"));

        // Logout asks first
        popup(activity);
        click(activity, 4);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Cancelling the confirmation starts nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadow.getNextStartedActivity());
        popup(activity);
        click(activity, 4);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming starts the sign-out page, whose intent carries the action extra "signOut".
        Intent signOut = shadow.getNextStartedActivity();
        assertEquals("signOut", signOut.getStringExtra("action"));

        // The sign-out page logs out through the bridge
        LoginActivity logout = Robolectric.buildActivity(LoginActivity.class, signOut).setup().get();
        ((IdentityFragment) logout.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).logoutSuccess();
        // Once the fragment reports a successful logout, the SDK session is gone and the page
        // finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(gigya.isLoggedIn());
        assertTrue(logout.isFinishing());
    }

    @Test
    public void deepLinksOpenArticleVideoDashboardAndLogin() throws Exception {
        assertEquals(DetailActivity.class.getName(), link("vtmnieuws://article/a-1").getComponent().getClassName());
        // The article id after the path prefix is passed on as EXTRA_ITEMS.
        assertEquals("a-1", link("vtmnieuws://article/a-1").getStringExtra(DetailActivity.EXTRA_ITEMS));
        assertEquals(VideoPlayerActivity.class.getName(), link("vtm://videoplayer/v-1").getComponent().getClassName());
        // The dashboard link leads back to the launcher activity.
        assertEquals(NewsActivity.class.getName(), link("vtmnieuws://dashboard").getComponent().getClassName());

        // The login module, through the ModuleManager, passes the action and the tier of the link
        Intent login = link("vtmnieuws://login?tierContext=vod&tier=full");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The started intent is fed into a real LoginActivity to see which action its fragment is
        // given.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        LoginAction action = (LoginAction) ((IdentityFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer)).getAction();
        // The query parameters tierContext=vod and tier=full map to TierContext.VOD and Tier.Full.
        assertEquals(TierContext.VOD, action.getContext());
        assertEquals(Tier.Full, action.getTier());
    }

    /** Opens the link in the activity that the manifest declares for it; returns what that starts. */
    private static Intent link(String uri) throws Exception {
        // BROWSABLE is added as a browser would add it, so only activities that accept links from
        // outside match.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity returns null when no activity is declared for the link, and reading
        // activityInfo then throws.
        String declared = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(Class.forName(declared).asSubclass(Activity.class), view).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Intent next;
        // Started activities are drained in order; any whose class name ends in PrivacyActivity is
        // skipped, the first other one is returned, and null is returned when none remains.
        while ((next = shadow.getNextStartedActivity()) != null) {
            if (!next.getComponent().getClassName().endsWith("PrivacyActivity")) {
                return next;
            }
        }
        return null;
    }

    /** Opens the account popup from the toolbar's profile item; returns its item titles. */
    private static List<String> popup(Activity activity) {
        // Clicks the profile item through the shadow and idles the looper so the popup is shown
        // before it is read.
        shadowOf(activity).clickMenuItem(R.id.menu_profile);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = list();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a menu item, and its title is turned into a String with
            // String.valueOf.
            titles.add(String.valueOf(((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle()));
        }
        return titles;
    }

    private static void click(Activity activity, int position) {
        ListView list = list();
        // A row view is taken from the adapter for the click, and the position is passed as both
        // the position and the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list() {
        // Always reads the most recently shown popup window, so a popup opened earlier is never
        // used.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return find(window.getContentView());
    }

    /**
     * A depth-first search that returns the first ListView found, or null when the tree holds
     * none.
     */
    private static ListView find(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Resolves the string resources into the expected titles, in the order given.
     */
    private static List<String> titles(int... ids) {
        List<String> titles = new ArrayList<>();
        for (int id : ids) {
            titles.add(RuntimeEnvironment.getApplication().getString(id));
        }
        return titles;
    }
}
