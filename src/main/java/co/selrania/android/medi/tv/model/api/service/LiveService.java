/*
 * Retrofit calls that fetch live stream data for one broadcast on a channel. They return the full
 * Response so callers can inspect the HTTP status.
 */
package co.selrania.android.medi.tv.model.api.service;

import co.selrania.android.medi.tv.model.api.pojo.ApiLive;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface LiveService {

    @GET("/stream-live/v1/channels/{channel}/broadcasts/{broadcastId}/video")
    Observable<Response<ApiLive>> getLiveData(@Path("channel") String channel,
                                              @Path("broadcastId") String broadcastId,
                                              @Query(value = "access_token") String token);

    /**
     * Same endpoint with an added deviceId query parameter. A null deviceId is left out, which
     * makes the request equal to the other overload.
     */
    @GET("/stream-live/v1/channels/{channel}/broadcasts/{broadcastId}/video")
    Observable<Response<ApiLive>> getLiveData(@Path("channel") String channel,
                                              @Path("broadcastId") String broadcastId,
                                              @Query(value = "access_token") String token,
                                              @Query(value = "deviceId") String deviceId);
}
