package co.selrania.android.orm.base;

import android.support.annotation.NonNull;

public interface BaseEntity {
    /**
     * The value of the primary key, as stored in the _id column.
     */
    @NonNull
    String getId();
}
