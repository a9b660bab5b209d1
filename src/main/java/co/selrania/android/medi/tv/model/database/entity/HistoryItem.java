/*
 * Records how far an article was played. Each record is stored under the entity name WatchProgress
 * with a generated int id, the article id in objectId, a wall-clock timestamp and the position.
 * The article field resolves lazily from objectId.
 */
package co.selrania.android.medi.tv.model.database.entity;

import android.support.annotation.NonNull;

import co.selrania.android.medi.tv.model.database.repository.HistoryItemRepository;
import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.ManyToOne;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.LazyEntity;

@Entity(name = "WatchProgress", repositoryClass = HistoryItemRepository.class)
public class HistoryItem implements BaseEntity {
    public HistoryItem() {
    }

    /**
     * Copies only the article id and stamps the current time in milliseconds; id is left for
     * generation.
     */
    public HistoryItem(Article article, long position) {
        this.objectId = article.getId();
        this.timestamp = System.currentTimeMillis();
        this.position = position;
    }

    @Column
    @PrimaryKey(generate = true)
    int id;

    @Column
    public String objectId;

    @Column
    public long timestamp;

    @Column
    public long position;

    @ManyToOne(mappedBy = "objectId")
    public transient LazyEntity<Article> article;

    /**
     * Returns the int id as text, e.g. 42 becomes "42".
     */
    @Override
    public @NonNull
    String getId() {
        return String.valueOf(id);
    }

    public int getIdAsInt() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
