/*
 * Maps a channel row keyed by its key string, with a display name and a pos value; COLUMN_ORDER
 * names the pos column for ordering. The predicates test the key string or the position.
 */
package co.selrania.android.medi.tv.model.database.entity;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import co.selrania.android.medi.tv.model.database.repository.ChannelRepository;
import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

@Entity(repositoryClass = ChannelRepository.class)
public class Channel implements BaseEntity {

    public static final String COLUMN_ORDER = "pos";

    @Column
    @PrimaryKey
    public String key;

    @Column
    public String displayName;

    @Column
    public int pos;

    public Channel() {
    }

    /**
     * Fills all three fields at once for a channel built in code.
     */
    public Channel(int pos, String key, String displayName) {
        this.pos = pos;
        this.key = key;
        this.displayName = displayName;
    }

    @Override
    public @NonNull
    String getId() {
        return key;
    }

    public boolean isVtm() {
        return TextUtils.equals("vtm", key);
    }

    /**
     * Either of two different key strings counts as this channel.
     */
    public boolean isQ2() {
        return TextUtils.equals("2be", key) || TextUtils.equals("q2", key);
    }

    /**
     * True only for the first two positions, pos 0 or 1.
     */
    public boolean isLockedInQ() {
        return pos == 0 || pos == 1;
    }
}
