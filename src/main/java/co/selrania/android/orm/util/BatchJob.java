package co.selrania.android.orm.util;

import android.database.sqlite.SQLiteDatabase;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.BaseRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Queues entities and writes nothing until flush(), which inserts or replaces them all (in one
 * transaction when asked). Callers rely on that: they clear a table or a day after queueing and
 * before flushing. mode and size are hints: size presizes the queue, mode is not used.
 */
public class BatchJob<T extends BaseEntity> {
    private final BaseDatabaseManager mDatabaseManager;
    private final BaseRepository<T> mRepository;
    private final boolean mTransactional;
    private final List<T> mPending;

    public BatchJob(BaseDatabaseManager databaseManager, BaseRepository<T> repository, int mode, int size, boolean transactional) {
        mDatabaseManager = databaseManager;
        mRepository = repository;
        mTransactional = transactional;
        mPending = new ArrayList<>(Math.max(size, 0));
    }

    public synchronized void add(T item) {
        mPending.add(item);
    }

    public synchronized void add(Collection<? extends T> items) {
        mPending.addAll(items);
    }

    public synchronized void flush() {
        SQLiteDatabase database = mDatabaseManager.getDatabase();
        if (mTransactional) {
            database.beginTransactionNonExclusive();
        }
        try {
            for (T item : mPending) {
                mRepository.addOrReplace(item);
            }
            if (mTransactional) {
                database.setTransactionSuccessful();
            }
        } finally {
            if (mTransactional) {
                database.endTransaction();
            }
            mPending.clear();
        }
    }
}
