/*
 * Persists a playlist's id, title and the ids of its articles. The Article list has no @Column, so
 * it lives only in memory and stays null until setPlaylist stores one.
 */
package co.selrania.android.medi.tv.model.database.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.medi.tv.model.database.repository.PlaylistRepository;
import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

import java.util.List;

@Entity(repositoryClass = PlaylistRepository.class)
public class Playlist implements BaseEntity {

    @Column
    @PrimaryKey
    public String id;

    @Column
    public String[] articleIds;

    @Column
    public String title;

    /**
     * Not persisted; getPlaylist returns whatever setPlaylist last stored, null included.
     */
    private List<Article> playlist;

    @Override
    public @NonNull
    String getId() {
        return id;
    }

    public void setPlaylist(@Nullable List<Article> playlist) {
        this.playlist = playlist;
    }

    public @Nullable
    List<Article> getPlaylist() {
        return playlist;
    }
}
