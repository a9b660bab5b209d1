/*
 * Retrofit call that fetches all content item lists in one request, with no paging.
 */
package co.selrania.android.medi.tv.model.api.service;

import co.selrania.android.medi.tv.model.api.pojo.ApiPlaylistResponse;

import retrofit2.http.GET;

import rx.Observable;

public interface PlaylistsService {

    @GET("/feed/content-item-lists?format=json")
    Observable<ApiPlaylistResponse> getAllPlaylists();
}
