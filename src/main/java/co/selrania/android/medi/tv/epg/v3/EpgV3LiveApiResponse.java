package co.selrania.android.medi.tv.epg.v3;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of the live EPG response, holding the previous, live and next entries for one channel.
 */
public class EpgV3LiveApiResponse {

    public Response response;

    public static class Response {
        /**
         * Gson fills this field from whichever listed key the JSON uses, so one class can read the
         * response for any of these channels.
         */
        @SerializedName(
                value      = "vtm",
                alternate  = {
                        "2be",
                        "kzoom",
                        "kadet",
                        "vitaya",
                        "qmusic"
                }
        )
        public Channel channel;
    }

    public static class Channel {
        public EpgV3ApiItem previous;
        public EpgV3ApiItem live;
        public EpgV3ApiItem next;
    }
}
