package co.selrania.android.orm.base;

import android.support.annotation.Nullable;

/**
 * A many-to-one reference: the id is read with the row, the entity is looked up on get() and kept
 * once found.
 */
public class LazyEntity<T extends BaseEntity> {
    private final BaseDatabaseManager mDatabaseManager;
    private final Class<T> mType;
    @Nullable
    private final String mId;
    private T mEntity;

    LazyEntity(BaseDatabaseManager databaseManager, Class<T> type, @Nullable String id) {
        mDatabaseManager = databaseManager;
        mType = type;
        mId = id;
    }

    /**
     * Null when the id is null or no row has it yet.
     */
    @Nullable
    public synchronized T get() {
        if (mEntity == null && mId != null) {
            mEntity = mDatabaseManager.getRepository(mType).findById(mId);
        }
        return mEntity;
    }
}
