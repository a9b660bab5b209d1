/*
 * Generic wrapper for VOD video lists. Gson reads the container from either the "response" key or
 * the "result" key.
 */
package co.selrania.android.medi.tv.model.api.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApiVodResponse<T> {
    @SerializedName(value = "response", alternate = "result")
    public Response<T> response;

    public static class Response<T> {
        public List<T> videos;
    }
}
