/*
 * Mirrors a JSON response with two stream entries: a Dash entry with url, assetId and merchant
 * custom data, and an Hls entry with a url.
 */
package co.selrania.android.medi.tv.model.api.pojo;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class ApiLongformVideo {

    public @Nullable Response response;

    public static class Response {

        /**
         * Gson maps the hyphenated keys, which are not valid Java names, onto these fields.
         */
        @SerializedName("dash-cenc")
        public Dash dash;

        @SerializedName("hls-encrypted")
        public Hls hls;

    }

    public static class Dash {
        public String url;
        public String assetId;
        public Data customData;
    }

    public static class Hls {
        public String url;
    }

    public static class Data {
        public String merchant;
    }

}
