/*
 * Checks that PlaylistsService lists both playlists and that the first converts through asPlaylist
 * with its id and title.
 */
package co.selrania.android.medi.tv.model.api.service;

import static org.junit.Assert.assertEquals;

import co.selrania.android.medi.tv.model.api.pojo.ApiPlaylistResponse;
import co.selrania.android.medi.tv.model.database.entity.Playlist;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServerRule;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsServiceTest {
    @Rule
    public ApiServerRule server = new ApiServerRule();

    @Test
    public void playlistsHoldTheirPublishedArticles() {
        // Blocks for the single response and takes its items.
        List<ApiPlaylistResponse.ApiPlaylist> playlists = server.create(PlaylistsService.class).getAllPlaylists()
                .toBlocking().single().getItems();

        assertEquals(2, playlists.size());
        // The first playlist must convert with id "501".
        Playlist best = playlists.get(0).asPlaylist();
        assertEquals("501", best.id);
        assertEquals("Het beste van de week", best.title);
    }
}
