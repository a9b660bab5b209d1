/*
 * Reply shape of the deprecated v2 schedule call: for each channel, its id and its ApiEpg items.
 */
package co.selrania.android.medi.tv.model.api.pojo;

import java.util.List;

public class EpgResponse {
    public List<Channel> channels;

    public static class Channel {
        public String id;
        public List<ApiEpg> items;
    }
}
