/*
 * Gives UsageEntry rows the generic BaseRepository queries, adding nothing beyond passing the
 * database manager to the base class.
 */
package co.selrania.android.medi.tv.model.database.repository;

import android.support.annotation.NonNull;

import co.selrania.android.medi.tv.model.database.entity.UsageEntry;
import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;

public class UsageRepository extends BaseRepository<UsageEntry> {

    public UsageRepository(@NonNull BaseDatabaseManager databaseManager) {
        super(databaseManager);
    }
}
