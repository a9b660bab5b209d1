/*
 * Converts a person record from the API into the Person entity, turning its numeric string fields
 * into numbers with fallbacks.
 */
package co.selrania.android.medi.tv.model.api.pojo;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import co.selrania.android.medi.core.model.database.type.ImageMap;
import co.selrania.android.medi.tv.model.database.entity.Person;
import co.selrania.android.medi.tv.model.database.entity.Tag;

public class ApiPerson {

    public String id;
    public String title;

    public String url;
    public String text;
    public String html;
    public ImageMap image;
    public ImageMap portrait;
    public ImageMap app_image;
    public String created;
    public String changed;
    public String weight;
    public boolean inactive = false;
    public Tag.List tags;
    public String[] type;

    @NonNull
    public Person asPerson() {
        Person person = new Person();
        person.personId = id;
        person.title = title;
        person.created = asLong(created);
        person.changed = asLong(changed);
        person.url = url;
        person.text = text;
        person.html = html;
        person.image = image;
        person.portrait = portrait;
        person.app_image = app_image;
        person.inactive = inactive;
        person.tags = tags;
        person.type = type;
        // A missing or non-digit weight, or one too large for int, becomes Integer.MAX_VALUE. For
        // example, "5" gives 5, while "" gives MAX_VALUE.
        if (!TextUtils.isEmpty(weight) && TextUtils.isDigitsOnly(weight)) {
            try {
                person.weight = Integer.parseInt(weight);
            } catch (NumberFormatException e) {
                person.weight = Integer.MAX_VALUE;
            }
        } else {
            person.weight = Integer.MAX_VALUE;
        }

        return person;
    }

    /**
     * Returns 0 for a null, empty or non-digit string such as "12a"; otherwise the digits are
     * parsed as a long.
     */
    private long asLong(String value) {
        if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
            return Long.parseLong(value);
        }
        return 0;
    }

}
