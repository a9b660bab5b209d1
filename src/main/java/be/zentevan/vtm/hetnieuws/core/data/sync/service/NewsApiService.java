/*
 * Retrofit interface for the two feeds. Its paths are relative to the endpoint that
 * CategoryService configures, and each Observable performs its request only when subscribed.
 */
package be.zentevan.vtm.hetnieuws.core.data.sync.service;

import be.zentevan.vtm.hetnieuws.core.data.sync.pojo.ApiMenuResponse;
import be.zentevan.vtm.hetnieuws.core.data.sync.pojo.ApiTodayResponse;

import retrofit.http.GET;

import rx.Observable;

public interface NewsApiService {

    @GET("/feed/page-layout/home")
    public Observable<ApiTodayResponse> getTodayBlock();

    @GET("/feed/menu")
    public Observable<ApiMenuResponse> getMenuFeed();
}
