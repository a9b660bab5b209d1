/*
 * Reads MenuItem rows: the news categories through a raw SQL query, and a single item by its term
 * id through a filter. The table name comes from the repository's entity spec, so the query
 * follows whatever table MenuItem is mapped to.
 */
package be.zentevan.vtm.hetnieuws.core.repository;

import android.database.Cursor;

import be.zentevan.vtm.hetnieuws.core.entity.MenuItem;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;
import co.selrania.android.orm.query.filter.EqualsFilter;

import java.util.Vector;

public class MenuItemRepository extends BaseRepository<MenuItem> {

    public MenuItemRepository(BaseDatabaseManager databaseManager) {
        super(databaseManager);
    }

    public Vector<MenuItem> getNewsCategories() {
        // Only items shown in the app, excluding the front page link
        String sql = "SELECT * FROM " + mEntitySpec.name + " WHERE showInApp = 1 AND link <> '<front>'";
        Cursor cursor = mDatabaseManager.getDatabase().rawQuery(sql, null);
        return getObjectListFromCursor(cursor, true);
    }

    /**
     * Returns the first item with this termId, or null when the lookup returns null or an empty
     * list.
     */
    public MenuItem findByTermId(String termId) {
        Vector<MenuItem> items = findByFilter(new EqualsFilter("termId", termId));
        if (items != null && items.size() > 0) {
            return items.get(0);
        }
        return null;
    }
}
