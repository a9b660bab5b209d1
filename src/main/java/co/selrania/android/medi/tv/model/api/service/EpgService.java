/*
 * Retrofit calls for the program guide. Each returns the full retrofit2 Response, so callers can
 * read the status code and headers, not only the body. The v2 schedule call is deprecated in
 * favour of the v3 schedule call, and a separate v3 call returns live data.
 */
package co.selrania.android.medi.tv.model.api.service;

import co.selrania.android.medi.tv.epg.v3.EpgV3ApiResponse;
import co.selrania.android.medi.tv.epg.v3.EpgV3LiveApiResponse;
import co.selrania.android.medi.tv.model.api.pojo.EpgResponse;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface EpgService {

    /**
     * Sending the previous hash in If-None-Match lets the server answer 304 with no body. The
     * caller then keeps its cached schedule.
     */
    @Deprecated
    @GET("/epg/v2/feed?format=json")
    Observable<Response<EpgResponse>> getScheduleResponse(@Header("If-None-Match") String hash,
                                                    @Header("Authorization") String authorization,
                                                    @Query("date") String date,
                                                    @Query("channels") String[] channels);

    /**
     * channels is a single string here, unlike the array form used by the v3 schedule call.
     */
    @GET("/epg/v3/live")
    Observable<retrofit2.Response<EpgV3LiveApiResponse>> getLiveEpg(
            @Header("Authorization") String authorization,
            @Query("channels") String channels
    );

    /**
     * The date fills the path segment. Retrofit repeats the query for each array element, as
     * channels[]=a&channels[]=b.
     */
    @GET("/epg/v3/schedules/{date}")
    Observable<retrofit2.Response<EpgV3ApiResponse>> getEpgV3(
            @Header("Authorization") String authorization,
            @Header("If-None-Match") String hash,
            @Path("date") String date,
            @Query("channels[]") String[] channels);
}
