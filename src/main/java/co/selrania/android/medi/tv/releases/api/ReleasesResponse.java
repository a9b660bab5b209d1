/*
 * Gson model of the releases endpoint reply: one Response holds version strings, their messages
 * and an optional ReleaseConfig with EPG channels and a module map. Fields without @SerializedName
 * take their JSON key from the field name. ReleasesProvider stores the version and message strings
 * only when both response and config are non-null.
 */
package co.selrania.android.medi.tv.releases.api;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class ReleasesResponse {

    /**
     * One value of ReleaseConfig.modules, looked up by its map key; the snake_case JSON keys are
     * mapped onto the camelCase fields below.
     */
    public static class ModuleDescription {
        public String name;
        public String action;
        public int order;
        @Nullable public String start;
        @Nullable public String stop;

        @SerializedName("display_image_large") public String imageUrlLarge;
        @SerializedName("display_image_small") public String imageUrlSmall;
        @SerializedName("icon_image") public String iconUrl;

        @SerializedName("android_app_id") @Nullable public String appId;

        @SerializedName("android_scheme") @Nullable public String urlScheme;

        public String shortDescription;
        public String longDescription;

        @SerializedName("parentSeriesID") public String parentSeriesOid;
    }

    public static class EpgConfig {
        @Nullable public String[] channels;
    }

    public static class ReleaseConfig {
        @Nullable public String[] ssoRequiredFields;
        @Nullable public EpgConfig epg;
        @Nullable public HashMap<String, ModuleDescription> modules;
    }

    public static class Response {
        @Nullable public String recommended;
        @Nullable public String required;
        @Nullable public String requiredMessage;
        @Nullable public ReleaseConfig config;
        @Nullable public String osRequired;
        @Nullable public String osRequiredMessage;
    }

    public Response response;

}
