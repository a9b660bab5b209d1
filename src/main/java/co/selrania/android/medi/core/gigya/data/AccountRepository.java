/*
 * Repository for Account entities; all storage behaviour comes from BaseRepository, using the
 * database manager given here.
 */
package co.selrania.android.medi.core.gigya.data;

import android.support.annotation.NonNull;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;

public class AccountRepository extends BaseRepository<Account> {

    public AccountRepository(@NonNull BaseDatabaseManager databaseManager) {
        super(databaseManager);
    }

}
