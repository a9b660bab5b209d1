/*
 * Maps a person row with images, text, types, tags and an optional program id. Equality and
 * hashing depend on personId alone.
 */
package co.selrania.android.medi.tv.model.database.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.medi.core.model.database.type.ImageMap;
import co.selrania.android.medi.tv.model.database.repository.PersonRepository;
import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

@Entity(repositoryClass = PersonRepository.class)
public class Person implements BaseEntity {

    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_TAGS = "tags";
    /**
     * Points at the type field, which holds an array of strings.
     */
    public static final String COLUMN_TYPES = "type";
    public static final String COLUMN_PROGRAM_ID = "programId";
    public static final String COLUMN_WEIGHT = "weight";

    @Column
    @PrimaryKey
    public String personId;

    @Column
    public ImageMap image;

    @Column
    public ImageMap app_image;

    @Column
    public int weight;

    @Column
    public long changed;

    @Column
    public String text;

    @Column
    public long created;

    @Column
    public String title;

    @Column
    public boolean inactive;

    @Column
    public String url;

    @Column
    public String[] type;

    @Column
    public String html;

    @Column
    public ImageMap portrait;

    @Column
    @Nullable
    public String programId;

    @Column
    public Tag.List tags;

    @Override
    public @NonNull
    String getId() {
        return personId;
    }

    /**
     * Equal only for the same class and the same personId; title, images and all other fields are
     * ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Person person = (Person) o;
        return personId.equals(person.personId);
    }

    @Override
    public int hashCode() {
        // Hashes personId, the only field equals compares, and maps a null id to 0.
        return personId != null ? personId.hashCode() : 0;
    }
}
