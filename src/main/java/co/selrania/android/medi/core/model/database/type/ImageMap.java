/*
 * Maps size names (thumb, medium, large, full) to image URLs and picks one for a target pixel
 * width, falling back to whatever size is present. The static from method fills all four sizes
 * from an ImageSet. The nested Serializer stores the map as a JSON object string in an ORM text
 * field. Because it is a plain HashMap, other keys can also appear, for example after
 * deserializing arbitrary JSON.
 */
package co.selrania.android.medi.core.model.database.type;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.orm.serializer.core.SerializableTextFieldType;
import co.selrania.android.orm.type.ImageSet;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageMap extends HashMap<String, String> {
    public static final String THUMB = "thumb";
    public static final String MEDIUM = "medium";
    public static final String LARGE = "large";
    public static final String FULL = "full";

    @Nullable
    public String get(int pixelWidth) {
        if (this.isEmpty()) {
            return null;
        }

        // Width buckets: above 715 gives full, above about 476.67 gives large, above about 216.67
        // gives medium, and anything else gives thumb; e.g. 500 gives large and 200 gives thumb.
        String key = THUMB;
        if (pixelWidth > 715) {
            key = FULL;
        } else if (pixelWidth > 476.6666666666667) {
            key = LARGE;
        } else if (pixelWidth > 216.66666666666669) {
            key = MEDIUM;
        }

        // If the chosen size is absent, the other sizes are tried from smallest to largest; a
        // non-empty map that holds only unknown keys still returns null.
        if (this.containsKey(key)) {
            return this.get(key);
        } else if (this.containsKey(THUMB)) {
            return this.get(THUMB);
        } else if (this.containsKey(MEDIUM)) {
            return this.get(MEDIUM);
        } else if (this.containsKey(LARGE)) {
            return this.get(LARGE);
        } else if (this.containsKey(FULL)) {
            return this.get(FULL);
        }
        return null;
    }

    @Nullable
    public String getImage(@NonNull String key) {
        if (this.isEmpty()) {
            return null;
        }
        if (key == FULL && !this.containsKey(FULL)) {
            key = LARGE;
        }
        if (key == LARGE && !this.containsKey(LARGE)) {
            key = MEDIUM;
        }
        if (key == MEDIUM && !this.containsKey(MEDIUM)) {
            key = THUMB;
        }
        return this.get(key);
    }

    @NonNull
    public static ImageMap from(@NonNull final ImageSet imageSet) {
        // An empty ImageSet gives an empty map, for which get and getImage return null.
        final ImageMap m = new ImageMap();
        if (!imageSet.isEmpty()) {
            m.put(FULL, imageSet.getUrl(1000));
            m.put(LARGE, imageSet.getUrl(858));
            m.put(MEDIUM, imageSet.getUrl(572));
            m.put(THUMB, imageSet.getUrl(286));
        }
        return m;
    }

    public static class Serializer extends SerializableTextFieldType<ImageMap> {

        @Override
        public ImageMap deserialize(String serializedValue) {
            final ImageMap m = new ImageMap();

            try {
                final JSONObject obj = new JSONObject(serializedValue);

                // Each value is read with getString; a JSONException partway through leaves the
                // keys copied so far in the returned map.
                for (final Iterator it = obj.keys(); it.hasNext(); ) {
                    final String key = it.next().toString();
                    final String val = obj.getString(key);
                    m.put(key, val);
                }
            } catch (final JSONException ex) {
                // Fallback to a blank map
            }

            return m;
        }

        @Override
        public String serialize(Object object) {
            final ImageMap m = (ImageMap) object;
            return new JSONObject(m).toString();
        }

        @Override
        public boolean canSerialize(final Class<?> type) {
            // True for ImageMap and for any supertype, such as HashMap or Object.
            return type.isAssignableFrom(ImageMap.class);
        }

    }
}
