/*
 * Maps a paged article-feed reply: a nested response with published articles and deleted ids, plus
 * the request parameters echoed back. Of the nested response, only items has a getter.
 */
package be.zentevan.vtm.hetnieuws.core.data.sync.pojo;

import android.support.annotation.Nullable;

import co.selrania.android.medi.tv.model.api.pojo.ApiArticle;

import java.util.List;

public class ApiFeedResponse {

    @Nullable
    private Response response;

    @Nullable
    private Request request;

    /**
     * Either level may be null, so callers must check the response and then its items before
     * iterating.
     */
    @Nullable
    public ApiFeedResponse.Response getResponse() {
        return response;
    }

    public Request getRequest() {
        return request;
    }

    public static class Response {
        @Nullable
        private List<DeletedItem> deleted;

        @Nullable
        private List<ApiArticle> items;

        @Nullable
        public List<ApiArticle> getItems() {
            return items;
        }

        public class Info {
            public long changedSince;
            public int totalPublishedItems;
        }

        public class DeletedItem {
            public String channel;
            public String id;
        }

    }

    public static class Request {
        public int page;
        public String query;
        public String since;
    }
}
