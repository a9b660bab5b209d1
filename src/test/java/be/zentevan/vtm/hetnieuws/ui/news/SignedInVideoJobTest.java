package be.zentevan.vtm.hetnieuws.ui.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.NavigationHelper;
import be.zentevan.vtm.hetnieuws.components.core.TransitionHelper;
import be.zentevan.vtm.hetnieuws.ui.account.LoginActivity;

import co.selrania.android.medi.core.gigya.GigyaApiManager;
import co.selrania.android.medi.core.gigya.SignIn;
import co.selrania.android.medi.core.gigya.Tier;
import co.selrania.android.medi.videoplayer.core.analytics.MedialaanPlayerAnalytics;
import co.selrania.android.medi.videoplayer.core.analytics.MedialaanPlayerEvent;

import com.branovex.android.player.AbstractPlayerListener;
import com.branovex.android.player.PlayerView;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.gigya.socialize.android.GSAPI;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.ApiServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A signed-in user plays the video of an article that requires a login: the player gets the
 * account, plays the pre-roll and opens the video, whose licence registration the server refuses.
 * A signed-out user is sent to the login screen first, and the article stays open once signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignedInVideoJobTest {
    @ClassRule
    public static final ApiServerRule sServer = new ApiServerRule();

    @After
    public void signOut() {
        GSAPI.getInstance().logout();
    }

    @Test
    public void aSignedInUserPlaysALoginOnlyVideoUpToTheRefusedLicence() throws Exception {
        SignIn.registerServices();
        // signed in through the login screen, whose identity pages sign in on the SDK
        Context app = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra(LoginActivity.PARAM_ACTION, LoginActivity.ACTION_LOGIN)).setup().get();
        GigyaApiManager gigya = login.getGigyaApiManager();
        SignIn.signIn("demo-account");
        SignIn.waitFor(() -> gigya.isCompliant(Tier.Light) && gigya.getMasterUser() != null);
        List<MedialaanPlayerEvent> events = new ArrayList<>();
        MedialaanPlayerAnalytics.registerAnalyticsService((event, position, player) -> events.add(event));

        // article 1004 of the server has a video that requires a login (tier light)
        TransitionHelper.getInstance().setListItems(null, 0);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class,
                NavigationHelper.getNewsDetailIntent(app, "1004")).setup().get();
        tapPlay(activity);

        List<BranovexPlayerException> errors = new ArrayList<>();
        PlayerView player = null;
        TextView info = null;
        for (int i = 0; i < 160 && (info == null || !info.isShown()); i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            ViewGroup content = activity.findViewById(R.id.lib_video_content_container);
            if (player == null && content != null && content.getChildCount() > 0) {
                player = (PlayerView) content.getChildAt(0);
                player.getPlayerController().addPlayerListener(new AbstractPlayerListener() {
                    @Override
                    public void onError(BranovexPlayerException error) {
                        errors.add(error);
                    }
                });
            }
            info = activity.findViewById(R.id.lib_video_txt_info);
        }

        // the pre-roll of the ad server, then the video (its progress events may follow while the
        // registration runs); the licence server refuses the registration
        assertEquals(Arrays.asList(MedialaanPlayerEvent.Play, MedialaanPlayerEvent.AdGroupStarted, MedialaanPlayerEvent.AdStarted,
                MedialaanPlayerEvent.AdCompleted, MedialaanPlayerEvent.AdStarted, MedialaanPlayerEvent.AdCompleted,
                MedialaanPlayerEvent.AdGroupCompleted, MedialaanPlayerEvent.Playing), events.subList(0, 8));
        assertEquals(activity.getString(co.selrania.android.medi.videoplayer.R.string.lib_videoplayer_error_general), info.getText().toString());
        assertEquals(23, errors.get(0).code);
        assertNull(player.getPlayerController());
    }

    @Test
    public void signingInWhenAskedByALoginOnlyVideoKeepsTheArticleOpen() throws Exception {
        SignIn.registerServices();
        Context app = RuntimeEnvironment.getApplication();
        TransitionHelper.getInstance().setListItems(null, 0);
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class,
                NavigationHelper.getNewsDetailIntent(app, "1004")).setup();
        DetailActivity activity = controller.get();
        tapPlay(activity);
        shadowOf(Looper.getMainLooper()).idle();

        // the signed-out user is sent to the login screen, signs in there, and comes back
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), asked.getComponent().getClassName());
        controller.pause();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked).setup().get();
        GigyaApiManager gigya = login.getGigyaApiManager();
        SignIn.signIn("demo-account");
        SignIn.waitFor(() -> gigya.isCompliant(Tier.Light) && gigya.getMasterUser() != null);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
    }

    /** Waits for the article's play button to show, then taps it. */
    private static void tapPlay(DetailActivity activity) throws InterruptedException {
        View play = null;
        for (int i = 0; i < 80 && (play == null || !play.isShown()); i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idle();
            play = activity.findViewById(R.id.detail_play_video_button);
        }
        play.performClick();
    }
}
