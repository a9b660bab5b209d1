package co.selrania.android.orm.serializer.serializers;

import co.selrania.android.orm.serializer.core.SerializableTextFieldType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HashMap<String, String> as a JSON object. Only fields declared exactly as HashMap: subclasses
 * such as ImageMap have serializers of their own.
 */
public class HashMapSerializer extends SerializableTextFieldType<HashMap<String, String>> {

    @Override
    public HashMap<String, String> deserialize(String serialized) {
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(serialized);
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, object.isNull(key) ? null : object.getString(key));
            }
        } catch (JSONException e) {
            // an unreadable value gives an empty map
        }
        return map;
    }

    @Override
    public String serialize(Object value) {
        return new JSONObject((Map<?, ?>) value).toString();
    }

    @Override
    public boolean canSerialize(Class<?> type) {
        return HashMap.class.equals(type);
    }
}
