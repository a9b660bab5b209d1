/*
 * Retrofit calls for the programs feed, including featured tags, and for the program lists that
 * give publication ids.
 */
package co.selrania.android.medi.tv.model.api.service;

import android.support.annotation.Nullable;

import co.selrania.android.medi.core.model.api.ApiResponse;
import co.selrania.android.medi.tv.model.api.pojo.ApiProgram;
import co.selrania.android.medi.tv.model.api.pojo.ApiProgramPublications;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface ProgramsService {

    /**
     * newPage is sent as the from offset. When fields is null, Retrofit omits it and the server's
     * default fields apply.
     */
    @GET("/feed/programs?type=all&include_featured_tags=true")
    Observable<ApiResponse<ApiProgram>> getAllPrograms(@Query("from") int newPage, @Query("fields") @Nullable String fields);

    @GET("/feed/program-lists?format=json&fields=publications")
    Observable<ApiProgramPublications> getNewProgramIds();
}
