/*
 * Links videozone items to menu categories. StubCategory rows pair a videozoneItemId with a menu
 * id, and each menu id is resolved to a MenuItem through the MenuItemRepository. That repository
 * is fetched from the database manager in the constructor, so it must already be registered there.
 */
package be.zentevan.vtm.hetnieuws.core.repository;

import be.zentevan.vtm.hetnieuws.core.entity.MenuItem;
import be.zentevan.vtm.hetnieuws.core.entity.StubCategory;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;
import co.selrania.android.orm.query.filter.EqualsFilter;

import java.util.Vector;

public class StubCategoryRepository extends BaseRepository<StubCategory> {

    private final MenuItemRepository mMenuItemRepository;

    public StubCategoryRepository(BaseDatabaseManager databaseManager) {
        super(databaseManager);
        // The cast assumes the manager returns a MenuItemRepository for MenuItem.class.
        mMenuItemRepository = (MenuItemRepository) databaseManager.getRepository(MenuItem.class);
    }

    /**
     * Fetches list of MenuItems that apply to a Videozone Item.
     */
    public Vector<MenuItem> getMenuItemsForVideozoneItem(String videozoneItemId) {
        Vector<StubCategory> categories = findByFilter(new EqualsFilter("videozoneItemId", videozoneItemId));
        Vector<MenuItem> result = new Vector<>();
        // The result keeps the order of the stub categories. A menu id with no matching MenuItem
        // is skipped, so the list can be shorter than the number of categories.
        for (StubCategory stubCategory : categories) {
            MenuItem menuItem = mMenuItemRepository.findByTermId(stubCategory.getMenuId());
            if (menuItem != null) {
                result.add(menuItem);
            }
        }
        return result;
    }
}
