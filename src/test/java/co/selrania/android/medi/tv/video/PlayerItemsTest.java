/*
 * Checks that an ArticlePlayerItem played through MedialaanPlayer passes the signed-in account's
 * age to its ad provider, plays its pre-roll before opening a DRM stream, and reports closing when
 * stopped. Each test signs in and waits for an access token. It then syncs the longform feed so
 * the article "v501" can be read from the repository. From there it either asks the item for its
 * provider sets or adds the item to a player and waits until ads are playing. The analytics
 * callback registered in a test appends to the shared events list in the order the player reports
 * them.
 */
package co.selrania.android.medi.tv.video;

import static co.selrania.android.medi.core.gigya.SignIn.signIn;
import static co.selrania.android.medi.core.gigya.SignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import co.selrania.android.medi.core.gigya.GigyaApiManager;
import co.selrania.android.medi.tv.TvTestCase;
import co.selrania.android.medi.tv.model.article.interactor.LongformFeedInteractor;
import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;
import co.selrania.android.medi.videoplayer.core.analytics.MedialaanPlayerAnalytics;
import co.selrania.android.medi.videoplayer.core.analytics.MedialaanPlayerEvent;
import co.selrania.android.medi.videoplayer.core.data.MedialaanPlayerAccount;
import co.selrania.android.medi.videoplayer.core.data.MedialaanPlayerAccountGender;
import co.selrania.android.medi.videoplayer.core.data.MedialaanProviderSet;
import co.selrania.android.medi.videoplayer.core.enums.MedialaanPlayerPlaybackState;
import co.selrania.android.medi.videoplayer.player.MedialaanPlayer;
import co.selrania.android.medi.videoplayer.provider.freewheel.MedialaanFreewheelProvider;

import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.player.AbstractPlayerListener;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerView;
import com.branovex.android.player.exceptions.BranovexPlayerException;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import kotlin.Unit;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The player items through MedialaanPlayer as the player fragment joins them: an activity, an ad
 * container, the signed-in account.
 */
public class PlayerItemsTest extends TvTestCase {
    /**
     * JUnit builds a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<MedialaanPlayerEvent> events = new ArrayList<>();

    /**
     * Signs in as the given uid and returns a player that already has an activity, an ad container
     * and an account built from the current access token.
     */
    private MedialaanPlayer player(String uid) throws Exception {
        GigyaApiManager gigya = graph.get(GigyaApiManager.class);
        signIn(uid);
        // The account below is built from getAccessToken(), so the player is built only once a
        // token is present; without this wait the account could carry a null token.
        waitFor(() -> gigya.getAccessToken() != null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MedialaanPlayer player = new MedialaanPlayer(activity, new OkHttpClient(), new ArrayList<>());
        player.setActivity(activity);
        player.setAdContainer(new FrameLayout(activity));
        // The fifth argument is the birth date (the first test passes one there), so this account
        // carries no age.
        player.setAccount(new MedialaanPlayerAccount(uid, "", "", MedialaanPlayerAccountGender.Unknown, null, null,
                gigya.getAccessToken()));
        return player;
    }

    @Test
    public void theAdServerGetsTheAgeOfAUserWhoseBirthdayIsDaysAway() throws Exception {
        GigyaApiManager gigya = graph.get(GigyaApiManager.class);
        signIn("demo-account");
        waitFor(() -> gigya.getAccessToken() != null);
        // Blocks until the first sync result arrives, so that select("v501") finds the article.
        graph.get(LongformFeedInteractor.class).syncArticles().toBlocking().first();
        Article article = graph.get(ArticleRepository.class).select("v501");
        // 40 years ago, 5 days from today: 39 until then
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -40);
        // Calendar.add carries days into the year field. For example, 40 years back from 29
        // December plus 5 days lands on 3 January of the following year, which still makes the
        // user 39 today.
        born.add(Calendar.DAY_OF_YEAR, 5);
        MedialaanPlayerAccount account = new MedialaanPlayerAccount("demo-account", "", "", MedialaanPlayerAccountGender.Unknown,
                born.getTime(), null, gigya.getAccessToken());
        List<MedialaanProviderSet> sets = new ArrayList<>();

        // The callback is a Kotlin function type, so the lambda must return Unit.INSTANCE.
        new ArticlePlayerItem(app, article, 0).requestProviders(app, account, found -> {
            sets.addAll(found);
            return Unit.INSTANCE;
        });
        // The provider sets arrive through the callback rather than as a return value, so the test
        // polls until the callback has filled the list.
        waitFor(() -> !sets.isEmpty());

        assertEquals(Integer.valueOf(39), ((MedialaanFreewheelProvider) sets.get(0).getAdProvider()).getUserAge());
    }

    @Test
    public void aLongformArticlePlaysItsPrerollThenOpensItsStreamWithDrmUpToTheRefusedLicence() throws Exception {
        MedialaanPlayerAnalytics.registerAnalyticsService((event, position, player) -> events.add(event));
        MedialaanPlayer player = player("demo-account");
        graph.get(LongformFeedInteractor.class).syncArticles().toBlocking().first();
        Article article = graph.get(ArticleRepository.class).select("v501");
        PlayerView view = (PlayerView) player.setPlayerContainer(app);
        List<DrmConfiguration> opened = new ArrayList<>();
        List<Integer> errors = new ArrayList<>();
        // The controller is gone once the licence error has been raised, as asserted below. The
        // DRM configuration is therefore captured while buffering, not read after the run.
        view.getPlayerController().addPlayerListener(new AbstractPlayerListener() {
            @Override
            public void onStateChanged(PlayerController.State state) {
                if (state == PlayerController.State.Buffering) {
                    opened.add(view.getPlayerController().getPlayerConfig().drmConfiguration);
                }
            }

            @Override
            public void onError(BranovexPlayerException error) {
                errors.add(error.code);
            }
        });

        player.addPlayerItem(new ArticlePlayerItem(app, article, 0), 0, true);
        // Waits until the item's ads have started; only after that is the stream config expected
        // to be still unset.
        waitFor(() -> player.getPlaybackState() == MedialaanPlayerPlaybackState.AdsPlaying);
        // The pre-roll (15 s ad and 5 s slate of the ad server) runs before the stream is opened
        assertEquals(null, view.getPlayerController().getPlayerConfig());
        // Advances the main looper's clock by 21 s: the 20 s of ad plus slate, with 1 s to spare
        // for the stream to be opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        // The licence refusal is reported asynchronously, so the test polls until the listener has
        // recorded it.
        waitFor(() -> !errors.isEmpty());

        // Opened with the DRM configuration of the asset and account; the licence server refuses the registration
        DrmTodayConfiguration drm = (DrmTodayConfiguration) opened.get(0);
        assertEquals("v501", drm.assetId);
        assertEquals("demo-account", drm.userId);
        assertEquals(Arrays.asList(23), errors);
        assertNull(view.getPlayerController());
        // Both ads sit in one ad group, and Playing follows the group's completion. No event is
        // expected after the licence error.
        assertEquals(Arrays.asList(MedialaanPlayerEvent.Play, MedialaanPlayerEvent.AdGroupStarted,
                MedialaanPlayerEvent.AdStarted, MedialaanPlayerEvent.AdCompleted, MedialaanPlayerEvent.AdStarted,
                MedialaanPlayerEvent.AdCompleted, MedialaanPlayerEvent.AdGroupCompleted, MedialaanPlayerEvent.Playing), events);
    }

    @Test
    public void stoppingThePlayerSendsTheCloseEventOfItsItem() throws Exception {
        MedialaanPlayerAnalytics.registerAnalyticsService((event, position, player) -> events.add(event));
        MedialaanPlayer player = player("demo-account");
        graph.get(LongformFeedInteractor.class).syncArticles().toBlocking().first();
        Article article = graph.get(ArticleRepository.class).select("v501");
        player.setPlayerContainer(app);
        player.addPlayerItem(new ArticlePlayerItem(app, article, 0), 0, true);
        waitFor(() -> player.getPlaybackState() == MedialaanPlayerPlaybackState.AdsPlaying);

        // Stopped while ads are still playing, before any stream is opened.
        player.stop();

        assertEquals(MedialaanPlayerEvent.VideoPlayerClosed, events.get(events.size() - 1));
        assertNull(player.getCurrentPlayerItem());
    }
}
