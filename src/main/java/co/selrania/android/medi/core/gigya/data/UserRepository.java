/*
 * Repository for User subprofiles; all storage behaviour comes from BaseRepository, using the
 * given database manager.
 */
package co.selrania.android.medi.core.gigya.data;

import android.support.annotation.NonNull;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;

public class UserRepository extends BaseRepository<User> {

	public UserRepository(@NonNull BaseDatabaseManager databaseManager) {
		super(databaseManager);
	}

}
