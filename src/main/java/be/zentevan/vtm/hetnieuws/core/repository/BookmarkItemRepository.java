/*
 * Stores bookmarks as BookmarkItem rows that refer to another entity by its id in the "itemId"
 * column. Adding checks for an existing row first, so each entity gets at most one bookmark.
 * Removing and lookup both filter on the same column.
 */
package be.zentevan.vtm.hetnieuws.core.repository;

import be.zentevan.vtm.hetnieuws.core.entity.BookmarkItem;

import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.BaseRepository;
import co.selrania.android.orm.query.filter.EqualsFilter;
import co.selrania.android.orm.type.ISO8601Date;

import java.util.Vector;

public class BookmarkItemRepository extends BaseRepository<BookmarkItem> {

    public BookmarkItemRepository(BaseDatabaseManager databaseManager) {
        super(databaseManager);
    }

    /**
     * Does nothing if a bookmark for this entity id already exists, which keeps the original
     * bookmarked date; otherwise the date is the current time.
     */
    public void addBookmark(BaseEntity entity) {
        if (findBookmarkWithItemId(entity.getId()) == null) {
            // Create a new one
            BookmarkItem bookmarkItem = new BookmarkItem();
            bookmarkItem.setItemId(entity.getId());
            bookmarkItem.setBookmarkedDate(new ISO8601Date(System.currentTimeMillis()));

            add(bookmarkItem);
        }
    }

    public void removeBookmark(BaseEntity entity) {
        // Deletes every row whose itemId matches, so any duplicates are removed as well.
        deleteByFilter(new EqualsFilter("itemId", entity.getId()));
    }

    /**
     * Returns the first matching row, or null when there is none.
     */
    public BookmarkItem findBookmarkWithItemId(String itemId) {
        Vector<BookmarkItem> bookmarkItems = findByFilter(new EqualsFilter("itemId", itemId));
        if (bookmarkItems.size() > 0) {
            return bookmarkItems.get(0);
        }
        return null;
    }

}
