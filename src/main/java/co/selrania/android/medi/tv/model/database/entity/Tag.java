/*
 * Pairs an id with a name, and keeps lists of such pairs as Tag.List, a Vector with linear lookups
 * by id or by name. Two tags are equal when their ids match, whatever their names, and hashCode
 * follows the id the same way. Tag.List.Serializer turns a list into the text of a JSON array of
 * objects with "id" and "name" keys, and parses that text back into a list.
 */
package co.selrania.android.medi.tv.model.database.entity;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import co.selrania.android.orm.serializer.core.SerializableTextFieldType;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import com.google.gson.internal.LinkedTreeMap;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This entity is simply a wrapper of the two parameters: id and name.
 */
public class Tag {

    public String id;
    public String name;

    public Tag() {}

    public Tag(String id, String name) {
        this.id = id;
        this.name = name;

    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because this compares exact classes, an instance of a subclass never equals a plain Tag.
        if (o == null || getClass() != o.getClass()) return false;

        Tag tag = (Tag) o;

        if (id != null ? !id.equals(tag.id) : tag.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which matches equals treating two null ids as equal.
        return id != null ? id.hashCode() : 0;
    }

    /**
     * The lookups walk the list in order and return the first match, so a duplicate later in the
     * list is never returned.
     */
    public static class List extends Vector<Tag> {


        public @Nullable
        Tag findWithId(@Nullable String id) {
            for (final Tag tag : this) {
                // TextUtils.equals is null-tolerant, so findWithId(null) returns the first tag
                // whose id is null.
                if (TextUtils.equals(tag.id, id)) {
                    return tag;
                }
            }

            return null;
        }

        public boolean containsId(@Nullable String id) {
            return findWithId(id) != null;
        }

        public @Nullable Tag findWithName(final @Nullable String name) {
            for (final Tag tag : this) {
                if (TextUtils.equals(tag.name, name)) {
                    return tag;
                }
            }

            return null;
        }

        public @Nullable Tag findWithNameIgnoreCase(final @Nullable String name) {
            for (final Tag tag : this) {
                // Because && binds tighter than ||, this reads as A || (B && C). A null name
                // matches only a tag whose name is null, while "News" matches a tag named "news".
                if ((tag.name == null && name == null) || (tag.name != null && name != null)
                        && TextUtils.equals(tag.name.toLowerCase(), name.toLowerCase())) {
                    return tag;
                }
            }

            return null;
        }

        public boolean containsName(final @Nullable String name) {
            return findWithName(name) != null;
        }

        public boolean containsNameIgnoreCase(final @Nullable String name) {
            return findWithNameIgnoreCase(name) != null;
        }

        public static class Serializer extends SerializableTextFieldType<List> {
            private static final String ID = "id";
            private static final String NAME = "name";

            /**
             * Never returns null. A missing "id" or "name" is read as null. Malformed JSON is
             * logged, and the tags parsed before it are still returned.
             */
            @Override
            public List deserialize(final String serialized) {
                // The list is created before the try block, so the tags added before a
                // JSONException are still returned.
                final List list = new List();

                try {
                    final JSONArray array = new JSONArray(serialized);
                    final int len = array.length();

                    for (int i = 0; i < len; ++i) {
                        final JSONObject object = array.getJSONObject(i);

                        // isNull is true both for a missing key and for a JSON null, and both
                        // cases become a null field.
                        list.add(new Tag(
                                object.isNull(ID) ? null : object.getString(ID),
                                object.isNull(NAME) ? null : object.getString(NAME)
                        ));
                    }
                } catch (JSONException e) {
                    ServiceProvider.get(LoggingService.class).log(e);
                }

                return list;
            }

            @Override
            public String serialize(final Object value) {
                // The cast is unchecked here; canSerialize limits which types reach this method.
                final List list = (List) value;
                final JSONArray array = new JSONArray();
                final int size = list.size();

                for (int i = 0; i < size; ++i) {
                    Tag tag = null;
                    try {


                        Object object = list.get(i);

                        // Vector<Tag> erases to Vector at runtime, so Gson can leave its
                        // LinkedTreeMap objects in the list. Such a map is converted to a Tag
                        // through its "id" and "name" keys.
                        if (object instanceof Tag) {
                            tag = (Tag)object;
                        } else if (object instanceof LinkedTreeMap) {

                            tag = new Tag();

                            tag.id = (String)((LinkedTreeMap) object).get("id");
                            tag.name = (String)((LinkedTreeMap) object).get("name");
                        }

                        // An element that is neither a Tag nor a LinkedTreeMap leaves tag null, so
                        // nothing is written at index i.
                        if (tag != null) {
                            final JSONObject jsonObject = new JSONObject();

                            // Android's JSONObject.put removes the key when the value is null, so
                            // a null id or name is omitted. deserialize reads the omitted key back
                            // as null.
                            jsonObject.put(ID, tag.id);
                            jsonObject.put(NAME, tag.name);

                            // Writing by index keeps each tag at its position in the list;
                            // Android's JSONArray pads any skipped index with null.
                            array.put(i, jsonObject);
                        }
                    } catch (JSONException ignored) {
                    }
                }

                return array.toString();
            }

            @Override
            public boolean canSerialize(final Class<?> type) {
                // Matches only the exact Tag.List class, not its subclasses.
                return List.class.equals(type);
            }
        }
    }
}
