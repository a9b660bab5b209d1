/*
 * Menu entry that the ORM stores in the MenuItemTable table through MenuItemRepository, keyed by
 * id: a name, a link, a showInApp flag and a term ID. Besides the plain accessors, two checks
 * classify the entry by its display name.
 */
package be.zentevan.vtm.hetnieuws.core.entity;

import android.support.annotation.NonNull;

import be.zentevan.vtm.hetnieuws.core.repository.MenuItemRepository;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

@Entity(name = "MenuItemTable", repositoryClass = MenuItemRepository.class)
public class MenuItem implements BaseEntity {

    /**
     * The key has no generate flag and starts as an empty string rather than null, so a real value
     * arrives only through setId.
     */
    @PrimaryKey
    @Column
    private String id = "";

    @Column
    private String name;

    @Column
    private String link;

    @Column
    private boolean showInApp;

    @Column
    private String termId;

    public static final String COLUMN_TERM_ID = "termId";

    public MenuItem() {

    }

    @NonNull
    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isShowInApp() {
        return showInApp;
    }

    public void setShowInApp(boolean showInApp) {
        this.showInApp = showInApp;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public boolean isWeather() {
        // Lower-cases name before comparing, so "Het Weer" matches. name must be non-null here,
        // whereas isTraffic uses equalsIgnoreCase and returns false for a null name.
        return "het weer".equals(name.toLowerCase());
    }

    public boolean isTraffic() {
        return "het verkeer".equalsIgnoreCase(name);
    }
}
