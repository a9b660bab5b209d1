/*
 * Holds a decoded content-item-lists reply and turns each list into a Playlist entity. getItems
 * always returns a list, and asPlaylist copies one entry's nid, title and item ids into a new
 * Playlist.
 */
package co.selrania.android.medi.tv.model.api.pojo;

import android.support.annotation.NonNull;

import co.selrania.android.medi.tv.model.database.entity.Playlist;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ApiPlaylistResponse {

    @SuppressWarnings("WeakerAccess") public static class Response {

        /**
         * The JSON key content_item_lists fills this field. Each entry's content_items key fills
         * ids.
         */
        @SerializedName("content_item_lists")
        public List<ApiPlaylist> items;
    }

    @SuppressWarnings("WeakerAccess") public static class ApiPlaylist {

        public String nid;
        public String title;

        @SerializedName("content_items")
        public String[] ids;

        @NonNull
        public Playlist asPlaylist () {
            Playlist playlist = new Playlist();
            playlist.id = nid;
            playlist.title = title;
            // The Playlist gets the same array reference, not a copy.
            playlist.articleIds = ids;

            return playlist;
        }
    }

    public Response response;

    @NonNull
    public List<ApiPlaylist> getItems () {
        // A null response or item list gives a fresh empty list, so callers need no null checks.
        if (response != null && response.items != null) {
            return response.items;
        }

        return new ArrayList<>();
    }
}
