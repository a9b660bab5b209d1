/*
 * Parses the v1 history list, where each entry wraps an ApiHistoryItem under watch_history.
 * getResponse unwraps the entries in order and returns an empty list when response is absent.
 */
package co.selrania.android.medi.tv.model.api.pojo;

import java.util.ArrayList;
import java.util.List;

public class ApiHistoryResponse {

    public List<Response> response;



    public List<ApiHistoryItem> getResponse() {
        List<ApiHistoryItem> ret = new ArrayList<>();
        if (null != response) {
            for(Response resp : response){
                ret.add(resp.watch_history);
            }
        }

        return ret;
    }


    public static class Response {
        public ApiHistoryItem watch_history;
    }



}
