/*
 * Retrofit calls for the carousel feed. The two overloads hit the same URL, and one of them can
 * also filter by platform.
 */
package co.selrania.android.medi.tv.model.api.service;

import android.support.annotation.Nullable;

import co.selrania.android.medi.core.model.api.ApiResponse;
import co.selrania.android.medi.tv.model.api.pojo.ApiCarouselItem;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface CarouselService {

    @GET("/feed/carousel?format=json")
    Observable<ApiResponse<ApiCarouselItem>> getCarouselItems(@Query("platform") @Nullable String platform);

    @GET("/feed/carousel?format=json")
    Observable<ApiResponse<ApiCarouselItem>> getCarouselItems();
}
