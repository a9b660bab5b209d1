/*
 * Retrofit call that pages through the persons feed, 100 at a time, optionally filtered by
 * programs.
 */
package co.selrania.android.medi.tv.model.api.service;

import android.support.annotation.Nullable;

import co.selrania.android.medi.tv.model.api.pojo.ApiPersonResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface PersonService {

    /**
     * The path has no leading slash, so Retrofit resolves it against the base URL's path. page is
     * sent as from.
     */
    @GET("feed/persons?type=all&fields=tags&count=100")
    Observable<ApiPersonResponse> getPersons(@Query("programs") @Nullable String programs, @Query("from") @Nullable int page);
}
