/*
 * Declares the Retrofit endpoints for reading and adding a sub-profile's watch history, each in a
 * v1 and a v2 form. Every call takes the same uid and sub-profile path segments and an
 * access_token query parameter, and returns an RxJava Observable. The v2 list wraps each item
 * inside a watch entry, and HistoryV2ApiResponse.getResponse unwraps those entries. Both add calls
 * send an ApiHistoryItem as the request body and read back an ApiAddFavResponse.
 */
package co.selrania.android.medi.tv.history;

import co.selrania.android.medi.tv.history.v2.HistoryV2ApiResponse;
import co.selrania.android.medi.tv.model.api.pojo.ApiAddFavResponse;
import co.selrania.android.medi.tv.model.api.pojo.ApiHistoryItem;
import co.selrania.android.medi.tv.model.api.pojo.ApiHistoryResponse;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface HistoryService {


    /**
     * Each path starts with a slash, so Retrofit resolves it from the host root of the base URL.
     */
    @GET("/history/v1/accounts/{uid}/subprofiles/{sub_profile_id}/views")
    Observable<ApiHistoryResponse> listHistory(
            @Path("uid") String uid,
            @Path("sub_profile_id") String subProfileId,
            @Query("access_token") String accessToken);

    @GET("/history/v2/accounts/{uid}/subprofiles/{sub_profile_id}/views")
    Observable<HistoryV2ApiResponse> listHistoryV2(
            @Path("uid") String uid,
            @Path("sub_profile_id") String subProfileId,
            @Query("access_token") String accessToken);


    @POST("/history/v1/accounts/{uid}/subprofiles/{sub_profile_id}/views")
    Observable<ApiAddFavResponse> addHistory(
            @Path("uid") String uid,
            @Path("sub_profile_id") String subProfileId,
            @Query("access_token") String accessToken,
            @Body() ApiHistoryItem item);

    @POST("/history/v2/accounts/{uid}/subprofiles/{sub_profile_id}/views")
    Observable<ApiAddFavResponse> addHistoryV2(
            @Path("uid") String uid,
            @Path("sub_profile_id") String subProfileId,
            @Query("access_token") String accessToken,
            @Body() ApiHistoryItem item);



}
