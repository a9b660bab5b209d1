package be.zentevan.vtm.hetnieuws.framework.data;

import android.content.Context;
import android.support.annotation.NonNull;

import co.selrania.android.orm.base.BaseDatabaseManager;

/**
 * The app's access to its database: the library's default database, so the app's own entities
 * (bookmarks, menu, today blocks) sit beside the articles they point to.
 */
public class DatabaseManager {

    private DatabaseManager() {
    }

    @NonNull
    public static BaseDatabaseManager getDefaultDB(@NonNull Context context) {
        return co.selrania.android.core.data.DatabaseManager.getDefaultDB(context);
    }

    @NonNull
    public static BaseDatabaseManager getInstance(@NonNull Context context) {
        return getDefaultDB(context);
    }
}
