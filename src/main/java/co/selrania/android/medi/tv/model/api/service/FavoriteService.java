/*
 * Retrofit calls that list, add and remove favorites for one subprofile of an account. All three
 * use the same path prefix built from uid and sub_profile_id, and each passes the access token as
 * a query parameter.
 */
package co.selrania.android.medi.tv.model.api.service;

import co.selrania.android.medi.tv.model.api.pojo.ApiAddFavResponse;
import co.selrania.android.medi.tv.model.api.pojo.ApiDeleteFavResponse;
import co.selrania.android.medi.tv.model.api.pojo.ApiFavResponse;
import co.selrania.android.medi.tv.model.api.pojo.ApiFavorite;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface FavoriteService {

    /**
     * The uid and sub_profile_id values fill their path segments, and Retrofit URL-encodes them by
     * default.
     */
    @GET("/favorites/v1/accounts/{uid}/subprofiles/{sub_profile_id}/favorites")
    Observable<ApiFavResponse> listFavorites(@Path("uid") String uid,
                                             @Path("sub_profile_id") String sub_profile_id,
                                             @Query("access_token") String access_token);

    /**
     * The ApiFavorite is serialised as the request body by the converter configured on the
     * Retrofit instance.
     */
    @POST("/favorites/v1/accounts/{uid}/subprofiles/{sub_profile_id}/favorites")
    Observable<ApiAddFavResponse> addFavorite(@Path("uid") String uid,
                                              @Path("sub_profile_id") String sub_profile_id,
                                              @Query("access_token") String access_token,
                                              @Body ApiFavorite ApiFavorite);

    /**
     * The path starts with "/", so Retrofit sends the request to the host of the configured base
     * URL.
     */
    @DELETE("/favorites/v1/accounts/{uid}/subprofiles/{sub_profile_id}/favorites/{type}/{asset_id}")
    Observable<ApiDeleteFavResponse> removeFavorite(@Path("uid") String uid,
                                                    @Path("sub_profile_id") String sub_profile_id,
                                                    @Path("type") String type,
                                                    @Path("asset_id") String asset_id,
                                                    @Query("access_token") String access_token);
}
