package co.selrania.android.medi.tv.model.database.entity;

import android.support.annotation.NonNull;

import co.selrania.android.medi.tv.model.database.repository.FavoriteRepository;
import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

/**
 * A favourite (or bookmark) of one entity, named by its class's simple name and its id. A removal
 * is kept as an inactive row until the server has it; synced tells whether the server has the
 * current state. timestamp is in ms.
 */
@Entity(repositoryClass = FavoriteRepository.class)
public class Favorite implements BaseEntity {

    /**
     * Generated key; 0 until the row is stored.
     */
    @Column
    @PrimaryKey(generate = true)
    int id;

    @Column
    String objectClass;

    @Column
    String objectId;

    @Column
    boolean active = true;

    @Column
    long timestamp;

    @Column
    boolean synced;

    public Favorite() {
    }

    /**
     * An active, not yet synced favourite of the entity, made now.
     */
    public Favorite(@NonNull BaseEntity entity) {
        objectClass = entity.getClass().getSimpleName();
        objectId = entity.getId();
        timestamp = System.currentTimeMillis();
    }

    @Override
    public @NonNull String getId() {
        return String.valueOf(id);
    }

    public int getIdAsInt() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getObjectClass() {
        return objectClass;
    }

    public void setObjectClass(String objectClass) {
        this.objectClass = objectClass;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
