/*
 * Checks LongformArticleService against the rule's server. It lists a program's videos newest
 * first and converts them to Article episodes, pages that list, and fetches upcoming videos by id
 * or tag. It also checks the DASH and HLS stream URLs given for a signed-in viewer.
 */
package co.selrania.android.medi.tv.model.api.service;

import static org.junit.Assert.assertEquals;

import co.selrania.android.medi.tv.model.api.pojo.ApiEpisode;
import co.selrania.android.medi.tv.model.api.pojo.ApiLongformVideo;
import co.selrania.android.medi.tv.model.api.pojo.ApiVodResponse;
import co.selrania.android.medi.tv.model.database.entity.Article;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.Observable;
import server.ApiServerRule;

@RunWith(RobolectricTestRunner.class)
public class LongformArticleServiceTest {
    /**
     * Sent in this exact form as the key argument of every call here.
     */
    private static final String API_KEY = "apikey=key";

    @Rule
    public ApiServerRule server = new ApiServerRule();

    @Test
    public void videosOfAProgramComeNewestFirstAsEpisodes() {
        LongformArticleService service = server.create(LongformArticleService.class);
        // Program "4210" with 0 and 50 as the last two arguments returns both of its videos.
        List<ApiEpisode> videos = service.getAllArticles(API_KEY, null, "4210", null, 0, 50).toBlocking().single().response.videos;

        assertEquals(2, videos.size());
        // v501 is the older of the two, so it comes second.
        assertEquals("v501", videos.get(1).id);
        Article episode = videos.get(0).toArticle();
        assertEquals("Het dessertenduel", episode.title);
        // Episode 4 of season 1, taken from the data by toArticle.
        assertEquals(4, episode.episode);
        assertEquals(1, episode.season);
        assertEquals("De Keukenploeg", episode.parentSeriesName);
        assertEquals(2610, episode.video_duration);
        assertEquals(server.url() + "images/keukenploeg-4-1520x855.jpg", episode.image.get("full"));
        // airdate_timestamp is in seconds and must be one day, 86400 s, before now, within 60 s.
        assertEquals(86400, System.currentTimeMillis() / 1000 - episode.airdate_timestamp, 60);

        // With 1, 1 as the last two arguments only v501 comes back, the video at index 1 of the
        // full list above.
        assertEquals(Arrays.asList("v501"), ids(service.getAllArticles(API_KEY, null, "4210", null, 1, 1)));
        // Upcoming ones too, by id or exclusivity tag
        assertEquals(Arrays.asList("v503"), ids(service.fetchExclusiveVideos(API_KEY, "v503", null, null)));
        assertEquals(Arrays.asList("v502"), ids(service.fetchExclusiveVideos(API_KEY, null, null, "extra")));
    }

    @Test
    public void watchingAVideoNamesItsStreamsForASignedInUser() throws IOException {
        LongformArticleService service = server.create(LongformArticleService.class);
        // getVideoData is given a token that server.token makes for the user "viewer".
        ApiLongformVideo.Response streams = service.getVideoData("v501", API_KEY, server.token("viewer")).toBlocking().single().response;

        // Both manifests lie under server.url() in the video's own folder.
        assertEquals(server.url() + "media/v501/manifest.mpd", streams.dash.url);
        assertEquals(server.url() + "media/v501/master.m3u8", streams.hls.url);
    }

    /**
     * Blocks for the single response and collects the ids of its videos in the server's order.
     */
    private static List<String> ids(Observable<ApiVodResponse<ApiEpisode>> answer) {
        List<String> ids = new ArrayList<>();
        for (ApiEpisode video : answer.toBlocking().single().response.videos) {
            ids.add(video.id);
        }
        return ids;
    }
}
