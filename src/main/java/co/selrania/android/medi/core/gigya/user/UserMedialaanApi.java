/*
 * Retrofit description of the remote user API: subprofile list, add, update and delete calls on an
 * account, an exchange of a signed uid for an access token, and a Firebase token request.
 * UserManager runs the subprofile and token calls; the nested classes are the Gson response
 * shapes.
 */
package co.selrania.android.medi.core.gigya.user;

import co.selrania.android.medi.core.gigya.gson.GsonList;

import com.google.gson.annotations.SerializedName;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface UserMedialaanApi {

    /**
     * The leading slash makes Retrofit resolve the path against the host of the base URL, dropping
     * any path in it.
     */
    @GET("/user/v1/accounts/{uid}/subprofiles")
    Call<SubprofilesResponse> listSubprofiles(@Path("uid") String accountId, @Query("access_token") String accessToken);

    @POST("/user/v1/accounts/{uid}/subprofiles")
    Call<SubprofilesResponse> addSubprofile(@Path("uid") String accountId, @Query("access_token") String accessToken, @Body RequestBody json);

    /**
     * Updates use POST on the subprofile's own path, with the changed fields in the body.
     */
    @POST("/user/v1/accounts/{uid}/subprofiles/{sub_user_id}")
    Call<SubprofilesResponse> updateSubprofile(@Path("uid") String accountId, @Path("sub_user_id") String subUserId, @Query("access_token") String accessToken, @Body RequestBody json);

    @DELETE("/user/v1/accounts/{uid}/subprofiles/{sub_user_id}")
    Call<SubprofilesResponse> deleteSubprofile(@Path("uid") String accountId, @Path("sub_user_id") String subUserId, @Query("access_token") String accessToken);

    /**
     * Returns the access token that UserManager then sends as access_token on every subprofile
     * call.
     */
    @GET("/user/v1/gigya/request_token")
    Call<RequestTokenResponse> requestToken(@Query("apikey") String apiKey, @Query("database") String database, @Query("uid") String accountId, @Query("signature") String signature, @Query("timestamp") String timestamp);

    /**
     * Unlike the other calls, returns an RxJava Observable, fixes the database in the path's query
     * string, and sends a token in the Authorization header.
     */
    @GET("/user/v1/gigya/requestFirebaseToken?database=vtm-sso")
    Observable<FireResponse> getFirebaseToken(@Query("firebase") String firebase, @Query("uid") String uid, @Query("signature") String signature, @Query("timestamp") String timestamp, @Header("Authorization") String token);

    /**
     * response is a GsonList, so the server may send one profile object or an array; add takes the
     * new id from the first item.
     */
    class SubprofilesResponse {
        GsonList<Response> response;

        class Response {
            String id;
            String firstName;
            String image;
            String gender;
            /**
             * Text date parsed into User.birthDate milliseconds by UserManager.
             */
            String birthDate;
            String[] channels;
            boolean master;
            String pincode;
        }
    }

    class RequestTokenResponse {
        /**
         * Maps the JSON field "response" onto accessToken.
         */
        @SerializedName("response") String accessToken;
    }

    /**
     * Shape of the Firebase token reply, with the token and project details nested under
     * "response".
     */
    class FireResponse {
        public Response response;

        public static class Response {
            public String token;
            public String project;
            public String firebaseProjectId;
            public String encodedUID;
        }
    }
}
