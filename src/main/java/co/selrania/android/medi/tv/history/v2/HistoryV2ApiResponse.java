package co.selrania.android.medi.tv.history.v2;

import co.selrania.android.medi.tv.model.api.pojo.ApiHistoryItem;

import java.util.ArrayList;
import java.util.List;

public class HistoryV2ApiResponse {

    public Response response;

    /**
     * Never returns null: a missing response or watch list gives an empty list. An entry without
     * watch_history is left out.
     */
    public List<ApiHistoryItem> getResponse() {
        List<ApiHistoryItem> ret = new ArrayList<>();
        if (null != response && null != response.watch) {
            for (VodV2Item item : response.watch) {
                if (item.watch_history != null) ret.add(item.watch_history);
            }
        }
        return ret;
    }

    public static class Response {
        public int total;

        public List<VodV2Item> watch;

    }

    public static class VodV2Item{

        public ApiHistoryItem watch_history;

    }


}
