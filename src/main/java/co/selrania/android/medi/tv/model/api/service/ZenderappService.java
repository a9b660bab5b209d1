/*
 * Retrofit call that fetches first-feed articles, with a fixed field set, for the given programs
 * value.
 */
package co.selrania.android.medi.tv.model.api.service;

import co.selrania.android.medi.core.model.api.ApiResponse;
import co.selrania.android.medi.tv.model.api.pojo.ApiArticle;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface ZenderappService {

    @GET("/firstfeed?format=json&fields=video,text,tags,images,properties,freewheel,cuePoints,categories")
    Observable<ApiResponse<ApiArticle>> getFirstfeed(@Query("programs") String programIds);
}
