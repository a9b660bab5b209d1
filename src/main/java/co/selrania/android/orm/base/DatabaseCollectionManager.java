package co.selrania.android.orm.base;

import android.content.Context;

/**
 * Builds database managers, each on the database file of the given name in the app's database
 * folder.
 */
public class DatabaseCollectionManager {
    private static DatabaseCollectionManager sInstance;

    private DatabaseCollectionManager() {
    }

    public static synchronized DatabaseCollectionManager getInstance() {
        if (sInstance == null) {
            sInstance = new DatabaseCollectionManager();
        }
        return sInstance;
    }

    public BaseDatabaseManager buildDatabaseManager(Context context, String name) {
        return new BaseDatabaseManager(context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null));
    }
}
