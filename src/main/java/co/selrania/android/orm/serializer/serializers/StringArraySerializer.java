/*
 * Stores String[] fields as JSON array text. serialize writes each element in order, with null
 * elements as JSON null, and deserialize reads the elements back in the same order, keeping the
 * nulls.
 */
package co.selrania.android.orm.serializer.serializers;

import co.selrania.android.orm.serializer.core.SerializableTextFieldType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * String[] as a JSON array, e.g. ["a","b"], so a LIKE on "\"a\"" finds a whole element.
 */
public class StringArraySerializer extends SerializableTextFieldType<String[]> {

    @Override
    public String[] deserialize(String serialized) {
        try {
            JSONArray array = new JSONArray(serialized);
            String[] values = new String[array.length()];
            for (int i = 0; i < values.length; i++) {
                // isNull is checked first so that a null element comes back as null, not as text.
                values[i] = array.isNull(i) ? null : array.getString(i);
            }
            return values;
        } catch (JSONException e) {
            // Text that is not a JSON array gives an empty array instead of an exception.
            return new String[0];
        }
    }

    @Override
    public String serialize(Object value) {
        JSONArray array = new JSONArray();
        for (String s : (String[]) value) {
            array.put(s == null ? JSONObject.NULL : s);
        }
        return array.toString();
    }

    @Override
    public boolean canSerialize(Class<?> type) {
        return String[].class.equals(type);
    }
}
