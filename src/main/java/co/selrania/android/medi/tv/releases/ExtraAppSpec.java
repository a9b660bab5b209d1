/*
 * Database row for one extra app module, keyed by the module key from the releases config. It
 * holds display text, images and launch data, plus an activity window stored as epoch milliseconds
 * in start and stop.
 */
package co.selrania.android.medi.tv.releases;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

@Entity( repositoryClass = ExtraAppSpecRepository.class )
public class ExtraAppSpec implements BaseEntity
{

    @Column
    @PrimaryKey
    String id;

    @Column
    public int appOrder;

    @Column
    @Nullable
    public String urlScheme;

    @Column
    @Nullable
    public String appId;

    @Column
    public String name;

    @Column
    public String action;

    @Column
    public String shortDescription;

    @Column
    public String longDescription;

    @Column
    public String parentSeriesOid;

    @Column
    public String iconUrl;

    @Column
    public String imageUrlSmall;

    @Column
    public String imageUrlLarge;

    @Column
    long start;

    @Column
    long stop;



    @NonNull
    @Override
    public String getId()
    {
        return id;
    }


    /**
     * The window is half-open, active when start <= now < stop. With start 0 and stop
     * Long.MAX_VALUE, the values stored when the config omits them, the spec is always active.
     */
    public boolean isActive()
    {
        final long now = System.currentTimeMillis();

        return start <= now && now < stop;
    }

}
