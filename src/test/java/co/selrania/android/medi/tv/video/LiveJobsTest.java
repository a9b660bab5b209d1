package co.selrania.android.medi.tv.video;

import static co.selrania.android.core.util.GigyaPlayerUtilsKt.getMedialaanPlayerAccount;
import static co.selrania.android.medi.videoplayer.core.exception.MedialaanPlayerErrorKt.ERROR_PROVIDER_SET_NO_RESULTS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.FrameLayout;

import be.zentevan.vtm.hetnieuws.ui.account.LoginActivity;

import co.selrania.android.medi.core.gigya.SignIn;
import co.selrania.android.medi.core.gigya.GigyaApiManager;
import co.selrania.android.medi.tv.epg.v3.EpgV3LiveApiResponse;
import co.selrania.android.medi.videoplayer.core.exception.MedialaanPlayerError;
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerItem;
import co.selrania.android.medi.videoplayer.core.interfaces.MedialaanPlayerEventListener;
import co.selrania.android.medi.videoplayer.player.MedialaanPlayer;

import com.branovex.android.player.AbstractPlayerListener;
import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerView;
import com.branovex.android.player.exceptions.BranovexPlayerException;
import com.gigya.socialize.android.GSAPI;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServerRule;

/**
 * Live playback of a channel through the app's graph: an EpgPlayerItem for what is on air, played
 * in MedialaanPlayer by a signed-in user. The ad-insertion session reads the broadcast's ad map and
 * the player opens the live stream, whose licence registration the server refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {
    @ClassRule
    public static final ApiServerRule sServer = new ApiServerRule();
    private final List<String> opened = new ArrayList<>();
    private final List<Integer> playerErrors = new ArrayList<>();
    private final List<Integer> controllerErrors = new ArrayList<>();
    private PlayerView view;

    @After
    public void signOut() {
        GSAPI.getInstance().logout();
    }

    /** Plays the channel's current broadcast until the player reports an error; its controller's errors are kept apart. */
    private MedialaanPlayer playLive(String channel) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LoginActivity.class).putExtra(LoginActivity.PARAM_ACTION, LoginActivity.ACTION_LOGIN)).setup().get();
        GigyaApiManager gigya = activity.getGigyaApiManager();
        SignIn.signIn("demo-account");
        SignIn.waitFor(() -> getMedialaanPlayerAccount(gigya) != null);

        EpgPlayerItem item = new EpgPlayerItem(activity, "current", channel, null, null);
        MedialaanPlayer player = new MedialaanPlayer(activity, item.okHttpClient, new ArrayList<>());
        player.setActivity(activity);
        player.setAdContainer(new FrameLayout(activity));
        player.setAccount(getMedialaanPlayerAccount(gigya));
        player.getPlayerListeners().add((MedialaanPlayerEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MedialaanPlayerEventListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onVideoError")) {
                        playerErrors.add(((MedialaanPlayerError) args[0]).getErrorCode());
                    }
                    return null;
                }));
        view = (PlayerView) player.setPlayerContainer(activity);
        view.getPlayerController().addPlayerListener(new AbstractPlayerListener() {
            @Override
            public void onStateChanged(PlayerController.State state) {
                if (state == PlayerController.State.Buffering) {
                    opened.add(view.getPlayerController().getPlayerConfig().contentUrl);
                }
            }

            @Override
            public void onError(BranovexPlayerException error) {
                controllerErrors.add(error.code);
            }
        });
        player.addPlayerItem(item, 0, true);
        SignIn.waitFor(() -> !playerErrors.isEmpty());
        return player;
    }

    @Test
    public void theChannelOnAirPlaysItsAdInsertedStreamUpToTheRefusedLicence() throws Exception {
        MedialaanPlayer player = playLive("vtm");

        // The ad map of the broadcast on air: its break at 10:00 holds the 20 s mid-roll of the ad data
        assertTrue(player.getDebugInformation(), player.getDebugInformation()
                .contains("Mid-roll slot 1, starts at 10:00, duration of 20 seconds, contains 1 ads"));
        // The ad-inserted stream opened, its stream session cookie kept by the DRM step
        assertEquals(sServer.url() + "media/live/vtm/dai.m3u8", opened.get(0));
        OkHttpClient client = ((EpgPlayerItem) player.getCurrentPlayerItem()).okHttpClient;
        assertEquals("stream_session", client.cookieJar().loadForRequest(HttpUrl.parse(opened.get(0))).get(0).name());
        assertEquals(Arrays.asList(23), controllerErrors);
        assertNull(view.getPlayerController());
    }

    @Test
    public void aChannelWithNothingOnAirHasNoStreamToPlay() throws Exception {
        // The app lists 2BE, which has no broadcasts in the server's programme guide
        playLive("2be");

        // No provider set: the player reports it and opens nothing
        assertEquals(Arrays.asList(ERROR_PROVIDER_SET_NO_RESULTS), playerErrors);
        assertTrue(opened.isEmpty());
    }

    @Test
    public void theFollowUpOfTheChannelOnAirIsItsNextBroadcast() throws Exception {
        MedialaanPlayer player = playLive("vtm");
        EpgPlayerItem item = (EpgPlayerItem) player.getCurrentPlayerItem();
        EpgV3LiveApiResponse.Channel guide = item.epgApiService.getLiveEpg("apikey=" + VideoConfig.MEDIALAAN_API_KEY, "vtm")
                .toBlocking().first().body().response.channel;
        List<MedialaanPlayerItem> followUps = new ArrayList<>();

        item.requestFollowUpItem(RuntimeEnvironment.getApplication(), player, player.getAccount(), followUp -> {
            followUps.add(followUp);
            return Unit.INSTANCE;
        });
        SignIn.waitFor(() -> !followUps.isEmpty());

        // The broadcast on air was played as "current": the next one follows, and the one on air is not played again
        EpgPlayerItem followUp = (EpgPlayerItem) followUps.get(0);
        assertEquals(guide.next.id, followUp.getBroadcastId());
        assertEquals(guide.live.id, followUp.getExcludedEpgId());
    }
}
