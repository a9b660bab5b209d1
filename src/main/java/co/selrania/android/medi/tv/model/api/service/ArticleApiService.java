/*
 * Retrofit declarations of the article feed calls, each returning an RxJava Observable of
 * ApiResponse. They share one field list and differ in filters, sort order and paging. As with
 * Retrofit's RxJava adapter, a request is sent only when the Observable is subscribed.
 */
package co.selrania.android.medi.tv.model.api.service;

import co.selrania.android.medi.core.model.api.ApiResponse;
import co.selrania.android.medi.tv.model.api.pojo.ApiArticle;
import co.selrania.android.medi.tv.model.api.pojo.ApiArticleUnpublishedItem;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface ArticleApiService {

    /**
     * from and count page through the results. Because changedSince is marked encoded, Retrofit
     * sends it as given without percent-encoding it, so the caller must pass an already encoded
     * value.
     */
    @GET("/feed/articles?fields=adzone,categories,exclude_video,freewheel,html,persons,properties,tags,text,video&sort=mostRecent&filterExcluded=false&format=json")
    Observable<ApiResponse<ApiArticle>> getAllArticles(@Query("from") int offset,
                                                       @Query("count") int limitOfResultsPerPage,
                                                       @Query(value = "changedSince", encoded = true) String changedSince);

    /**
     * Takes a single ids value in one request capped at 100 results.
     */
    @GET("/feed/articles?fields=adzone,categories,exclude_video,freewheel,html,persons,properties,tags,text,video" +
            "&count=100&filterExcluded=false")
    Observable<ApiResponse<ApiArticle>> getArticle(@Query("ids") String articleId);

    @GET("/feed/articles?count=100&from=0&fields=adzone,categories,exclude_video,freewheel,html,persons,properties,tags,text,video" +
            "&format=json&filterExcluded=false&webexclusive=backstage,bloopers")
    Observable<ApiResponse<ApiArticle>> getExclusiveArticles();

    /**
     * Returns up to 100 articles of one program, newest first.
     */
    @GET("/feed/articles?fields=adzone,categories,exclude_video,freewheel,html,persons,properties,tags,text,video" +
            "&sort=mostRecent&filterExcluded=false&count=100")
    Observable<ApiResponse<ApiArticle>> getProgramArticles(@Query("program") String programId);

    /**
     * Returns article items from the unpublished feed, 100 per page. Callers page by raising from
     * until fewer items come back.
     */
    @GET("/feed/articles/unpublished?count=100")
    Observable<ApiResponse<ApiArticleUnpublishedItem>> getUnpublishedArticles(
            @Query("changedSince") String changedSince, @Query("from") int pagingOffset);

    /**
     * Returns the 20 most viewed articles over the past week. %20 in the URL is an already encoded
     * space.
     */
    @GET("/feed/articles?count=20&fields=adzone,categories,exclude_video,freewheel,html,persons,properties,tags,text,video" +
            "&format=json&from=0&sort=mostViewed&filterExcluded=false&since=-1%20weeks")
    Observable<ApiResponse<ApiArticle>> getMostWatchedArticles();
}
