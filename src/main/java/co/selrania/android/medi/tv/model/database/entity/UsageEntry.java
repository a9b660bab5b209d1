/*
 * Describes one usage row persisted through UsageRepository. The row records an object, by
 * objectId and objectClass, an optional userId, a timestamp and a hit count.
 */
package co.selrania.android.medi.tv.model.database.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.medi.tv.model.database.repository.UsageRepository;
import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

@Entity(repositoryClass = UsageRepository.class)
public class UsageEntry implements BaseEntity {

    public static final String COLUMN_USER_ID = "userId";
    public static final String COLUMN_HIT_COUNT = "hitCount";
    public static final String COLUMN_OBJECT_ID = "objectId";
    public static final String COLUMN_OBJECT_CLASS = "objectClass";
    public static final String COLUMN_TIMESTAMP = "timestamp";

    /**
     * The ORM generates this key; until it is set, the field holds the int default 0.
     */
    @Column @PrimaryKey(generate = true)
    public int id;

    @Column
    public String objectId;

    @Column
    public String objectClass;

    @Column
    @Nullable
    public String userId;

    @Column
    public long timestamp;

    @Column
    public int hitCount;

    /**
     * Returns the decimal text of the int key, for example 42 becomes "42", and the default 0
     * becomes "0".
     */
    @Override
    public @NonNull String getId() {
        return String.valueOf(id);
    }
}
