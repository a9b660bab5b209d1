/*
 * Robolectric test of the first launch: NewsActivity starts PrivacyActivity for a result, and
 * accepting there starts TutorialActivity with FLAG_ACTIVITY_FORWARD_RESULT. Tapping next in the
 * tutorial finishes it, and its result code is handed to NewsActivity under the privacy request.
 * The preferences must then report that this is no longer the first launch and that the privacy
 * screen need not show. A second NewsActivity must then start no activity at all.
 */
package be.zentevan.vtm.hetnieuws.ui.tutorial;

import android.app.Activity;
import android.content.Intent;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.core.data.settings.PreferenceManager;
import be.zentevan.vtm.hetnieuws.ui.news.NewsActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.ApiServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first launch shows the privacy screen, then the tutorial, whose result ends the first
 * launch; the next launch shows neither.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchJobsTest {
    @ClassRule
    public static final ApiServerRule sServer = new ApiServerRule();

    @Test
    public void privacyAndTutorialOnFirstLaunchOnly() {
        // A first launch, whatever an earlier test stored (the preferences' singleton outlives an Application)
        PreferenceManager preferences = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        // Both flags are forced because the PreferenceManager instance may hold values stored by
        // an earlier test.
        preferences.setFirstLaunch(true);
        preferences.setShownPrivacyScreen(false);
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        // The privacy request is kept so that the tutorial's result can later be delivered as the
        // answer to it.
        ShadowActivity.IntentForResult privacy = shadowOf(news).getNextStartedActivityForResult();
        assertEquals(PrivacyActivity.class.getName(), privacy.intent.getComponent().getClassName());

        PrivacyActivity privacyActivity = Robolectric.buildActivity(PrivacyActivity.class, privacy.intent).setup().get();
        privacyActivity.findViewById(R.id.btnAccept).performClick();
        Intent tutorial = shadowOf(privacyActivity).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        // With FLAG_ACTIVITY_FORWARD_RESULT, the tutorial answers NewsActivity's privacy request
        // instead of PrivacyActivity.
        assertTrue((tutorial.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

        TutorialActivity tutorialActivity = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
        tutorialActivity.findViewById(R.id.tutorial_btn_next).performClick();
        // The next button is expected to finish the tutorial at once, setting its result code.
        assertTrue(tutorialActivity.isFinishing());
        // The tutorial's result, forwarded to the launcher
        shadowOf(news).receiveResult(privacy.intent, shadowOf(tutorialActivity).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(tutorialActivity).getResultCode());
        assertFalse(preferences.isFirstLaunch());
        assertFalse(preferences.shouldShowPrivacyScreen());

        // Clears the starts recorded so far, so the assertNull below sees only what the second
        // launch starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        NewsActivity again = Robolectric.buildActivity(NewsActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
