package co.selrania.android.orm.type;

import co.selrania.android.orm.serializer.core.SerializableTextFieldType;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ORM's own serializer for ImageSet columns: a JSON object of width to URL, e.g.
 * {"286":"https://...","1000":"https://..."}.
 */
public class ImageSetSerializer extends SerializableTextFieldType<ImageSet> {

    @Override
    public ImageSet deserialize(String serialized) {
        ImageSet set = new ImageSet();
        try {
            JSONObject object = new JSONObject(serialized);
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String width = it.next();
                set.put(width, object.getString(width));
            }
        } catch (JSONException | NumberFormatException e) {
            // an unreadable value gives an empty set
        }
        return set;
    }

    @Override
    public String serialize(Object value) {
        JSONObject object = new JSONObject();
        try {
            for (Map.Entry<Integer, String> entry : ((ImageSet) value).mUrls.entrySet()) {
                object.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        } catch (JSONException e) {
            // keys are never null
        }
        return object.toString();
    }

    @Override
    public boolean canSerialize(Class<?> type) {
        return ImageSet.class.equals(type);
    }
}
