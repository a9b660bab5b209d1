/*
 * Gson deserializer that turns a JSON value into a GsonList of the declared element type: an
 * object becomes a one-element list, an array becomes a list of its items, and anything else
 * becomes an empty list. It is registered in UserManager's Retrofit Gson, so response fields typed
 * GsonList accept both a single object and an array.
 */
package co.selrania.android.medi.core.gigya.gson;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class GsonListDeserializer implements JsonDeserializer<GsonList> {
    private final Gson mGson = new Gson();

    @Override
    public GsonList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The element type comes from the declared generic type, such as GsonList<Response>; a raw
        // GsonList is not a ParameterizedType and makes this cast throw ClassCastException.
        Type type = ((ParameterizedType) typeOfT).getActualTypeArguments()[0];

        GsonList gsonList;

        if (json.isJsonObject()) {
            gsonList = new GsonList(deserializeObject(context, json.getAsJsonObject(), type));
        } else if (json.isJsonArray()) {
            JsonArray jsonObject = json.getAsJsonArray();
            ArrayList<Object> objects = new ArrayList<>();

            for (JsonElement object : jsonObject) {
                objects.add(deserializeObject(context, object, type));
            }

            gsonList = new GsonList(objects);
        } else {
            gsonList = new GsonList(new ArrayList<>());
        }

        return gsonList;
    }

    /**
     * Hands each element back to the calling Gson context, so adapters registered there also apply
     * to the elements.
     */
    private Object deserializeObject(JsonDeserializationContext context, JsonElement json, Type type) {
        return context.deserialize(json, type);
    }
}
