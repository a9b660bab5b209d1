/*
 * Repository for HistoryItem rows, built on BaseRepository with the given database manager, with
 * no queries of its own.
 */
package co.selrania.android.medi.tv.model.database.repository;

import android.support.annotation.NonNull;

import co.selrania.android.medi.tv.model.database.entity.HistoryItem;
import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;

public class HistoryItemRepository extends BaseRepository<HistoryItem> {
    public HistoryItemRepository(@NonNull BaseDatabaseManager databaseManager) {
        super(databaseManager);
    }
}
