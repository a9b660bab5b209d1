/*
 * Mirrors a JSON response wrapping freewheelId, cuePoints, an hls url, and a broadcast with an id
 * and a channel.
 */
package co.selrania.android.medi.tv.model.api.pojo;

public class ApiLive {

    public Response response;

    public static class Response {
        public String freewheelId;
        public String[] cuePoints;
        public Url url;
        public Episode broadcast;
    }

    public static class Url {
        public String hls;
    }

    public static class Episode {
        public String id;
        public String channel;
    }

}
