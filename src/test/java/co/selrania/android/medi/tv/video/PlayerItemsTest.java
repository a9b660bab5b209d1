package co.selrania.android.medi.tv.video;

import static co.selrania.android.medi.core.gigya.SignIn.signIn;
import static co.selrania.android.medi.core.gigya.SignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import co.selrania.android.core.data.ServerSettings;
import co.selrania.android.medi.core.gigya.GigyaApiManager;
import co.selrania.android.medi.tv.TvTestCase;
import co.selrania.android.medi.tv.model.article.interactor.LongformFeedInteractor;
import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;
import co.selrania.android.medi.videoplayer.core.analytics.MedialaanPlayerAnalytics;
import co.selrania.android.medi.videoplayer.core.analytics.MedialaanPlayerEvent;
import co.selrania.android.medi.videoplayer.core.data.MedialaanPlayerAccount;
import co.selrania.android.medi.videoplayer.core.data.MedialaanPlayerAccountGender;
import co.selrania.android.medi.videoplayer.core.data.ad.MedialaanPlayerAd;
import co.selrania.android.medi.videoplayer.core.data.ad.MedialaanPlayerAdGroup;
import co.selrania.android.medi.videoplayer.core.enums.MedialaanPlayerPlaybackState;
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerAdEventListener;
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerAdProvider;
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanVideoPlayer;
import co.selrania.android.medi.videoplayer.player.MedialaanPlayer;
import co.selrania.android.medi.videoplayer.player.MedialaanPlayerItemLoader;
import co.selrania.android.medi.videoplayer.provider.epg.VelnodexDrmProvider;

import com.branovex.android.drm.DrmTodayConfiguration;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The player items through MedialaanPlayer as the player fragment joins them: an activity, an ad
 * container, the signed-in account.
 */
public class PlayerItemsTest extends TvTestCase {
    private final List<MedialaanPlayerEvent> events = new ArrayList<>();

    @After
    public void tearDown() {
        System.clearProperty(ServerSettings.PROPERTY);
    }

    private MedialaanPlayer player(String uid) throws Exception {
        System.setProperty(ServerSettings.PROPERTY, server.url());
        GigyaApiManager gigya = graph.get(GigyaApiManager.class);
        signIn(uid);
        waitFor(() -> gigya.getAccessToken() != null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MedialaanPlayer player = new MedialaanPlayer(activity, new OkHttpClient(), new ArrayList<>());
        player.setActivity(activity);
        player.setAdContainer(new FrameLayout(activity));
        player.setAccount(new MedialaanPlayerAccount(uid, "", "", MedialaanPlayerAccountGender.Unknown, null, null,
                gigya.getAccessToken()));
        // Registration host unreachable: the registration thread ends quietly and playback goes on
        System.setProperty(ServerSettings.PROPERTY, "http://127.0.0.1:1/");
        return player;
    }

    @Test
    public void aLongformArticlePlaysItsPrerollThenOpensItsStreamWithDrm() throws Exception {
        MedialaanPlayerAnalytics.registerAnalyticsService((event, position, player) -> events.add(event));
        MedialaanPlayer player = player("demo-account");
        graph.get(LongformFeedInteractor.class).syncArticles().toBlocking().first();
        Article article = graph.get(ArticleRepository.class).select("v501");
        PlayerView view = (PlayerView) player.setPlayerContainer(app);

        player.addPlayerItem(new ArticlePlayerItem(app, article, 0), 0, true);
        waitFor(() -> player.getPlaybackState() == MedialaanPlayerPlaybackState.AdsPlaying);
        // The pre-roll (15 s ad and 5 s slate of the ad server) runs before the stream is opened
        assertEquals(null, view.getPlayerController().getPlayerConfig());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        waitFor(() -> view.getPlayerController().getPlayerState() == PlayerController.State.Playing);

        DrmTodayConfiguration drm = (DrmTodayConfiguration) view.getPlayerController().getPlayerConfig().drmConfiguration;
        assertEquals("v501", drm.assetId);
        assertEquals("demo-account", drm.userId);
        assertEquals(2580, player.getDuration());
        assertEquals(Arrays.asList(MedialaanPlayerEvent.Play, MedialaanPlayerEvent.AdGroupStarted,
                MedialaanPlayerEvent.AdStarted, MedialaanPlayerEvent.AdCompleted, MedialaanPlayerEvent.AdStarted,
                MedialaanPlayerEvent.AdCompleted, MedialaanPlayerEvent.AdGroupCompleted, MedialaanPlayerEvent.Playing), events);
    }

    // The renderer's side (no HLS is rendered on this host): playing, its seeks recorded
    private final List<Long> seeks = new ArrayList<>();
    private final MedialaanVideoPlayer renderer = new MedialaanVideoPlayer() {
        public void play() { }
        public void pause() { }
        public boolean isPlaying() { return true; }
        public boolean isPaused() { return false; }
        public int getPosition() { return 0; }
        public int getDuration() { return 0; }
        public void seekTo(long positionInMs) { seeks.add(positionInMs); }
    };

    private final List<String> adEvents = new ArrayList<>();

    // Positions in seconds, as MedialaanPlayer hands them to the ad provider
    private static void play(MedialaanPlayerAdProvider provider, int... positions) {
        for (int position : positions) {
            provider.onStreamPlaybackPositionChanged(position);
        }
    }

    @Test
    public void aLiveBroadcastsAdBreakFollowsThePositionsAndASeekOverItIsHeldUntilWatched() throws Exception {
        MedialaanPlayerAccount account = new MedialaanPlayerAccount("demo-account", "", "", MedialaanPlayerAccountGender.Unknown,
                null, null, server.token("demo-account"));
        EpgPlayerItem item = new EpgPlayerItem(app, "current", "vtm", null, null);
        MedialaanPlayerItemLoader loader = new MedialaanPlayerItemLoader(app, item, renderer, account);
        List<Boolean> loaded = new ArrayList<>();
        loader.loadProviderSet((success, error) -> { loaded.add(success); return Unit.INSTANCE; });
        waitFor(() -> !loaded.isEmpty());

        // The ad-inserted stream of the server's ad map, its stream session cookie kept by the DRM step
        assertEquals(Arrays.asList(true), loaded);
        String stream = loader.getPlayerAsset().getAssetUrl();
        assertEquals(server.url() + "media/live/vtm/dai.m3u8", stream);
        assertTrue(loader.getDrmProvider() instanceof VelnodexDrmProvider);
        assertEquals("stream_session", item.okHttpClient.cookieJar().loadForRequest(HttpUrl.parse(stream)).get(0).name());

        // The broadcast's break at 10:00 holds the 20 s mid-roll of the ad data
        MedialaanPlayerAdProvider ads = loader.getAdProvider();
        ads.setEventListener(new MedialaanPlayerAdEventListener() {
            public void onResumeStream() { }
            public void onAdGroupStart(MedialaanPlayerAdGroup group) { adEvents.add("break " + group.getDuration() + " s"); }
            public void onAdGroupFinish(MedialaanPlayerAdGroup group) { adEvents.add("break end"); }
            public void onAdStarted(MedialaanPlayerAd ad) { }
            public void onAdFinished(MedialaanPlayerAd ad) { adEvents.add("ad end"); }
            public void onAdPositionChanged(MedialaanPlayerAd ad) { }
            public void onAllAdsFinished() { }
        });
        // A seek from 9:50 to 11:40 goes back to the break first, and on to 11:40 once it is watched
        play(ads, 590, 591, 700);
        assertEquals(Arrays.asList(600_000L), seeks);
        assertTrue(adEvents.isEmpty());
        for (int second = 600; second <= 620; second++) {
            play(ads, second);
        }
        assertEquals(Arrays.asList("break 20 s", "ad end", "break end"), adEvents);
        assertEquals(700_000L, (long) seeks.get(seeks.size() - 1));

        // Watched: seeking over it again is not held, and it does not start again
        int held = seeks.size();
        play(ads, 700, 701, 590, 591, 700);
        assertEquals(held, seeks.size());
        assertEquals(3, adEvents.size());
    }
}
