package be.zentevan.vtm.hetnieuws.ui.news;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.NavigationHelper;
import be.zentevan.vtm.hetnieuws.components.core.TransitionHelper;

import com.branovex.android.player.AbstractPlayerListener;
import com.branovex.android.player.PlayerView;
import com.branovex.android.player.exceptions.BranovexPlayerException;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.ApiServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Video playback from an article: the play button puts the player fragment in the header; after
 * the pre-roll its MedialaanPlayer opens the video in a PlayerController, whose licence registration
 * the server refuses: the controller ends with that error, which the player shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleVideoJobTest {
    @ClassRule
    public static final ApiServerRule sServer = new ApiServerRule();

    /** Opens article 1001 of the server, which has a video, and taps play. */
    private static ActivityController<DetailActivity> play() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // no list handed over by an earlier test's tap whose screen it never opened
        TransitionHelper.getInstance().setListItems(null, 0);
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, NavigationHelper.getNewsDetailIntent(app, "1001")).setup();
        View play = null;
        for (int i = 0; i < 80 && (play == null || !play.isShown()); i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idle();
            play = controller.get().findViewById(R.id.detail_play_video_button);
        }
        play.performClick();
        return controller;
    }

    @Test
    public void leavingThePageDuringThePreRollLeavesNoControlsToHide() throws Exception {
        ActivityController<DetailActivity> controller = play();
        View ad = null;
        for (int i = 0; i < 80 && (ad == null || !ad.isShown()); i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idle();
            ad = controller.get().findViewById(R.id.lib_video_ad_controls_container);
        }
        assertTrue(ad.isShown());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void playingTheArticleVideoEndsInTheControllersError() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DetailActivity activity = play().get();

        // the pre-roll runs on the clock; the content's controller reports the registration's error
        List<BranovexPlayerException> errors = new ArrayList<>();
        PlayerView player = null;
        TextView info = activity.findViewById(R.id.lib_video_txt_info);
        for (int i = 0; i < 160 && (info == null || !info.isShown()); i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            if (player == null && (player = find(activity.findViewById(R.id.detail_header))) != null) {
                player.getPlayerController().addPlayerListener(new AbstractPlayerListener() {
                    @Override
                    public void onError(BranovexPlayerException error) {
                        errors.add(error);
                    }
                });
            }
            info = activity.findViewById(R.id.lib_video_txt_info);
        }

        assertTrue(info.isShown());
        assertEquals(app.getString(co.selrania.android.medi.videoplayer.R.string.lib_videoplayer_error_general), info.getText().toString());
        // the article's MP4 buffers; the licence server refuses the registration that starts then
        assertEquals(1, errors.size());
        assertEquals(23, errors.get(0).code);
        assertNull(player.getPlayerController());
    }

    private static PlayerView find(View view) {
        if (view instanceof PlayerView && ((PlayerView) view).getPlayerController() != null) {
            return (PlayerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            PlayerView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
