/*
 * Retrofit endpoint that puts the app slug into the versions path and emits the parsed
 * ReleasesResponse.
 */
package co.selrania.android.medi.tv.releases.api;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface ReleasesService {

    @GET("/releases/v1/versions/{app}")
    Observable<ReleasesResponse> getConfig(@Path("app") String appSlug);
}
