/*
 * Loads playlists and fills each one with its articles. Every playlist built from a cursor row
 * passes through linkArticles, which gets the article repository from the shared database manager
 * and loads the articles whose _id is in the playlist's articleIds. getPlaylistCursor returns a
 * plain cursor, optionally limited, whose rows are only linked when turned into objects through
 * getObjectFromCursor.
 */
package co.selrania.android.medi.tv.model.database.repository;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.entity.Playlist;
import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;
import co.selrania.android.orm.query.BuilderQuery;
import co.selrania.android.orm.query.filter.InFilter;

public class PlaylistRepository extends BaseRepository<Playlist> {

    public PlaylistRepository(@NonNull BaseDatabaseManager databaseManager) {
        super(databaseManager);
    }

    @Nullable
    @Override
    public Playlist getObjectFromCursor(@NonNull Cursor cursor) {
        Playlist playlist = super.getObjectFromCursor(cursor);

        linkArticles(playlist);

        return playlist;
    }

    public void linkArticles(Playlist playlist) {
        // Null playlists and empty id lists are left untouched; otherwise each call runs one extra
        // article query, so converting n playlists costs n article queries.
        if(playlist != null && playlist.articleIds != null && playlist.articleIds.length > 0) {
            // The cast requires the manager to return an ArticleRepository for Article.
            ArticleRepository articleRepository = (ArticleRepository) mDatabaseManager.getRepository(Article.class);
            Cursor articlesCursor = articleRepository.getOrderedByInFilter(new InFilter("_id", playlist.articleIds));
            playlist.setPlaylist(articleRepository.getObjectListFromCursor(articlesCursor));
        }
    }

    @NonNull
    public Cursor getPlaylistCursor(int pageSize) {
        BuilderQuery<Playlist> query = select();

        if(pageSize > 0) {
            query.limit(pageSize);
        }
        return query.cursor();
    }
}
