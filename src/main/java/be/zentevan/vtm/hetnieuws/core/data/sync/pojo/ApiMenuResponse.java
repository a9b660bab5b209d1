/*
 * Maps the menu feed reply. Both response and its items may be null, and CategoryService checks
 * each before storing anything.
 */
package be.zentevan.vtm.hetnieuws.core.data.sync.pojo;

import android.support.annotation.Nullable;

import be.zentevan.vtm.hetnieuws.core.entity.MenuItem;

import java.util.List;

public class ApiMenuResponse {

    @Nullable
    public Response response;

    public static class Response {
        @Nullable
        public List<MenuItem> items;
    }

}
