package co.selrania.android.medi.core.model.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This class is a helper that makes parsing API responses a lot easier
 * if you are sure to use the <code>{"response": {"items": [...]}}</code> syntax
 */
public class ApiResponse<T> {
    @SerializedName(value = "response", alternate = {"result"})
    public Response<T> response;

    public static class Response<T> {

        /**
         * List of items that are being returned by the API
         */
        public List<T> items;
    }
}
