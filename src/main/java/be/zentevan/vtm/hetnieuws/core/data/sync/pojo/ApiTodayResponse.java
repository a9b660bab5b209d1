/*
 * Maps the today-layout reply. The blocks sit inside response, while breaking sits at the top
 * level beside it and is handed to BreakingManager even when it is null.
 */
package be.zentevan.vtm.hetnieuws.core.data.sync.pojo;

import android.support.annotation.Nullable;

import be.zentevan.vtm.hetnieuws.core.data.breaking.Breaking;
import be.zentevan.vtm.hetnieuws.core.entity.TodayBlockItem;

import java.util.List;

public class ApiTodayResponse {

    @Nullable
    public Response response;

    public Breaking breaking;

    public static class Response {
        @Nullable
        public List<TodayBlockItem> items;
    }
}
