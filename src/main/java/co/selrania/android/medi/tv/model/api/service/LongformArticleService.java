/*
 * Retrofit calls to the VOD API that find, page, filter and play episodes. Every call sends an
 * Authorization header. Search and list calls return ApiVodResponse of ApiEpisode, while
 * getVideoData returns the playback data of one video.
 */
package co.selrania.android.medi.tv.model.api.service;

import co.selrania.android.medi.tv.model.api.pojo.ApiEpisode;
import co.selrania.android.medi.tv.model.api.pojo.ApiLongformVideo;
import co.selrania.android.medi.tv.model.api.pojo.ApiVodResponse;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface LongformArticleService {

    /**
     * Looks up videos by program, season and episode, up to 50 results. Boxed Integer ids may be
     * null, and Retrofit then leaves that filter out.
     */
    @GET("/vod/v2/videos?limit=50")
    Observable<ApiVodResponse<ApiEpisode>> findVideoItemId(@Header("Authorization") String authorization,
                                                           @Query("programIds") String programId,
                                                           @Query("seasonIds") Integer
                                                                   seasonId,
                                                           @Query("episodeIds") Integer
                                                                   episodeId);

    /**
     * Pages with offset and limit. A null since, channel or program is omitted from the query,
     * which widens the result.
     */
    @GET("/vod/v2/videos")
    Observable<ApiVodResponse<ApiEpisode>> getAllArticles(@Header("Authorization") String authorization,
                                                          @Query("channels") String channelName,
                                                          @Query("programIds") String programId,
                                                          @Query("since") Long since,
                                                          @Query("offset") int offset,
                                                          @Query("limit") int limit);

    /**
     * Unlike the other list calls, it also returns upcoming and expired videos, filtered by ids,
     * episode ids or exclusivity tags.
     */
    @GET("/vod/v2/videos?limit=50&publicationStates=upcoming,published,expired")
    Observable<ApiVodResponse<ApiEpisode>> fetchExclusiveVideos(@Header("Authorization") String authorization,
                                                                @Query("ids") String articleId,
                                                                @Query("episodeIds") String episodeIds,
                                                                @Query("exclusivityTags") String exclusivityTags);

    /**
     * Sends the authorization as a header and the token as an access_token query parameter.
     */
    @GET("/vod/v2/videos/{id}/watch")
    Observable<ApiLongformVideo> getVideoData(@Path("id") String id, @Header("Authorization") String authorization, @Query("access_token") String token);

}
