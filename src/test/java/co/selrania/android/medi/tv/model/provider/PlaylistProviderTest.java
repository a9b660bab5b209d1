/*
 * Checks that PlaylistProvider syncs playlists and their articles and emits a Cursor. The last
 * cursor is read back through PlaylistRepository, and each playlist is turned into its title
 * followed by its article ids.
 */
package co.selrania.android.medi.tv.model.provider;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import co.selrania.android.medi.tv.TvTestCase;
import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.entity.Playlist;
import co.selrania.android.medi.tv.model.database.repository.PlaylistRepository;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PlaylistProviderTest extends TvTestCase {

    @Test
    public void playlistsSyncedWithTheirArticles() {
        clear(Playlist.class, Article.class);
        // The provider emits Cursors rather than lists; only the final one is mapped to Playlist
        // objects.
        Cursor last = null;
        for (Cursor cursor : new PlaylistProvider(app).getPlaylistObservable(10).toBlocking().toIterable()) {
            last = cursor;
        }
        List<String> read = new ArrayList<>();
        for (Playlist playlist : ((PlaylistRepository) db.getRepository(Playlist.class)).getObjectListFromCursor(last)) {
            // Each playlist becomes "title,id,id,…" in the order getPlaylist returns its articles.
            StringBuilder text = new StringBuilder(playlist.title);
            for (Article article : playlist.getPlaylist()) {
                text.append(",").append(article.getId());
            }
            read.add(text.toString());
        }
        // Two playlists with three and two articles respectively.
        assertEquals(java.util.Arrays.asList("Het beste van de week,1001,1004,1007", "Weer en verkeer,1005,1006"), read);
    }
}
