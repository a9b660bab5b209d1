/*
 * ORM entity that links a menu ID with a video zone item ID, plus an integer dirty marker, stored
 * through StubCategoryRepository. Its key is not set on its own: each setter for either ID
 * rebuilds id from both, so the pair identifies the row.
 */
package be.zentevan.vtm.hetnieuws.core.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import be.zentevan.vtm.hetnieuws.core.repository.StubCategoryRepository;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

@Entity(name = "StubCategory", repositoryClass = StubCategoryRepository.class)
public class StubCategory implements BaseEntity {

    /**
     * Column names as strings for repository queries; the video column is named videozoneItemId.
     */
    public static final String COLUMN_MENU_ID = "menuId";
    public static final String COLUMN_VIDEO_ID = "videozoneItemId";
    public static final String COLUMN_DIRTY = "isDirty";

    @Column
    @Nullable
    private int isDirty;

    @Column
    @PrimaryKey
    @Nullable
    public String id;

    @Column
    @Nullable
    private String menuId;

    @Column
    @Nullable
    private String videozoneItemId;

    @NonNull
    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
        generateId();
    }

    public String getVideozoneItemId() {
        return videozoneItemId;
    }

    public void setVideozoneItemId(String videozoneItemId) {
        this.videozoneItemId = videozoneItemId;
        generateId();
    }

    /**
     * Joins both IDs with no separator, and a null ID is appended as "null": menuId "12" with
     * videozoneItemId unset gives "12null", and setting videozoneItemId to "7" then gives "127". A
     * value given to setId is overwritten by the next call to either ID setter.
     */
    private void generateId(){
        StringBuilder sb = new StringBuilder();
        sb.append(menuId).append(videozoneItemId);
        this.id = sb.toString();
    }

    public int getIsDirty() {
        return isDirty;
    }

    public void setIsDirty(int isDirty) {
        this.isDirty = isDirty;
    }
}
