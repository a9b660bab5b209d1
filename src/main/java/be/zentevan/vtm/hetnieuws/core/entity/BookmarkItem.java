/*
 * Stores a bookmark: the ORM keeps the ID of a bookmarked article and the date it was bookmarked,
 * with BookmarkItemRepository handling queries. The article itself is not a column. getItem loads
 * it on the first call by looking up itemId in the default database's Article repository, then
 * caches it in a plain field that setItem can also fill in advance.
 */
package be.zentevan.vtm.hetnieuws.core.entity;

import android.content.Context;
import android.support.annotation.NonNull;

import be.zentevan.vtm.hetnieuws.core.repository.BookmarkItemRepository;
import be.zentevan.vtm.hetnieuws.framework.data.DatabaseManager;

import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.type.ISO8601Date;

@Entity(name = "BookmarkItem", repositoryClass = BookmarkItemRepository.class)
public class BookmarkItem implements BaseEntity {

    /**
     * Column names as strings, for building repository queries against the fields below.
     */
    public static final String COLUMN_ITEM_ID = "itemId";
    public static final String COLUMN_BOOKMARKED_DATE = "bookmarkedDate";
    public static final String COLUMN_ID = "id";

    /**
     * Marked generate = true for the ORM, and the class has no setter for it, so its value comes
     * from the ORM.
     */
    @PrimaryKey(generate = true)
    @Column
    private String id;

    @Column
    private String itemId;

    @Column
    private ISO8601Date bookmarkedDate;

    private BaseEntity item;

    @NonNull
    @Override
    public String getId() {
        return id;
    }


    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public ISO8601Date getBookmarkedDate() {
        return bookmarkedDate;
    }

    public void setBookmarkedDate(ISO8601Date bookmarkedDate) {
        this.bookmarkedDate = bookmarkedDate;
    }

    public BaseEntity getItem(Context context) {
        // If findById returns null, item stays null, so every later call repeats the lookup.
        if (item == null) {
            // Lazily resolve the bookmarked article from the default database
            item = DatabaseManager.getDefaultDB(context).getRepository(Article.class).findById(itemId);
        }
        return item;
    }

    public void setItem(BaseEntity item) {
        this.item = item;
    }
}
