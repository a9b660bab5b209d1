/*
 * Holds one scheduled broadcast entry for the ORM and implements ScheduleItem, so a schedule view
 * can place it by start and end time. startTime and stopTime are milliseconds, compared against
 * System.currentTimeMillis by the on-air, past and future checks. canRewatch combines these with
 * shouldHaveVod and getBlackout to decide whether a past broadcast can still be watched. Equality
 * and hashing use the same chosen subset of fields, not every column.
 */
package co.selrania.android.medi.tv.model.database.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import co.selrania.android.medi.core.model.database.type.ImageMap;
import co.selrania.android.medi.tv.model.database.repository.EpgRepository;
import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.ManyToOne;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.LazyEntity;
import co.selrania.android.scheduleview.ScheduleItem;

@Entity(repositoryClass = EpgRepository.class)
public class EpgItem implements BaseEntity, ScheduleItem {

    /**
     * Column names for queries; unlike the others, COLUMN_EVENT_ID is "_id" instead of the name of
     * eventId, the primary key field.
     */
    public static final String COLUMN_START_DATE = "startTime";
    public static final String COLUMN_END_DATE = "stopTime";
    public static final String COLUMN_CHANNEL = "channel";
    public static final String COLUMN_EVENT_ID = "_id";
    public static final String COLUMN_PROGRAM_ID = "program_id";
    public static final String COLUMN_SERIESID = "seriesId";

    @Column
    @Nullable
    public String key;

    @Column
    @Nullable
    public String seriesId;

    @Column
    @Nullable
    public String title;

    @Column
    @Nullable
    public String subtitle;

    @Column
    @Nullable
    public String channel;

    /**
     * Milliseconds, as the time checks below compare it with System.currentTimeMillis; stopTime
     * uses the same unit.
     */
    @Column
    @Nullable
    public long startTime;

    @Column
    @Nullable
    public long stopTime;

    @Column
    @PrimaryKey
    @Nullable
    public String eventId;

    @Column
    @Nullable
    public String epgId;

    @Column
    public boolean embargo;

    @Column
    @Nullable
    public String parentSeriesOID;

    /**
     * Read by getBlackout only when isBlackoutEnabled is set; canRewatch multiplies the result by
     * 1000 to add it to a millisecond time, so it is taken as seconds.
     */
    @Column
    @Nullable
    public long blackoutDuration;

    @Column
    public boolean isBlackoutEnabled;

    @Column
    public int season;

    @Column
    public int episode;

    @Column
    @Nullable
    public String genre;

    @Column
    @Nullable
    public boolean hasGeoblock;

    @Column
    @Nullable
    public String videozone;

    @Column
    public boolean rerun;

    @Column
    @Nullable
    public String cast;

    @Column
    @Nullable
    public ImageMap image;

    /**
     * Loaded on demand through program_id; transient keeps it out of Java serialization.
     */
    @ManyToOne(mappedBy = COLUMN_PROGRAM_ID)
    public transient LazyEntity<Program> program;

    @Column
    @Nullable
    public String program_id;

    @Column
    @Nullable
    public String shortDescription;

    @Column
    @Nullable
    public String longDescription;

    @Column
    @Nullable
    public String url;

    @Column
    @Nullable
    public String facebook;

    @Column
    @Nullable
    public String twitter;

    @Column
    @Nullable
    public String ageCategory;

    @Override
    @NonNull
    public String getId() {
        return eventId;
    }

    /**
     * Half-open interval: on air from startTime inclusive up to stopTime exclusive. At exactly
     * stopTime neither this nor hasRanInThePast is true.
     */
    public boolean isCurrentlyOnAir() {
        long now = System.currentTimeMillis();
        return (startTime <= now && now < stopTime);
    }

    /**
     * Length in milliseconds; e.g. an entry from 20:00 to 21:30 gives 5400000.
     */
    public long getDuration() {
        return stopTime - startTime;
    }

    public boolean willRunInTheFuture() {
        return System.currentTimeMillis() < startTime;
    }

    public boolean hasRanInThePast() {
        return System.currentTimeMillis() > stopTime;
    }

    /**
     * True only when the whole item fits: it must start at or after windowStart and stop strictly
     * before windowEnd, so an item stopping exactly at windowEnd is left out.
     */
    public boolean isInTimeWindow(long windowStart, long windowEnd) {
        return (windowStart <= startTime && windowEnd > stopTime);
    }

    @Override
    public long getStartMillis() {
        return startTime;
    }

    @Override
    public long getEndMillis() {
        return stopTime;
    }

    /**
     * Matches on getClass, so a subclass instance never equals an EpgItem. It then compares times,
     * ids, parentSeriesOID, key, title, subtitle and channel; other columns such as season or
     * image are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EpgItem epgItem = (EpgItem) o;

        if (startTime != epgItem.startTime) return false;
        if (stopTime != epgItem.stopTime) return false;
        if (epgId != null ? !epgId.equals(epgItem.epgId) : epgItem.epgId != null) return false;
        if (eventId != null ? !eventId.equals(epgItem.eventId) : epgItem.eventId != null)
            return false;
        if (parentSeriesOID != null ? !parentSeriesOID.equals(epgItem.parentSeriesOID) : epgItem.parentSeriesOID != null)
            return false;
        if (key != null ? !key.equals(epgItem.key) : epgItem.key != null) return false;
        if (title != null ? !title.equals(epgItem.title) : epgItem.title != null) return false;
        if (subtitle != null ? !subtitle.equals(epgItem.subtitle) : epgItem.subtitle != null)
            return false;
        return channel != null ? channel.equals(epgItem.channel) : epgItem.channel == null;

    }

    @Override
    public int hashCode() {
        // Combines exactly the fields equals compares, with the 31 multiplier and long values
        // folded into ints, so equal items hash alike.
        int result = epgId != null ? epgId.hashCode() : 0;
        result = 31 * result + (eventId != null ? eventId.hashCode() : 0);
        result = 31 * result + (parentSeriesOID != null ? parentSeriesOID.hashCode() : 0);
        result = 31 * result + (key != null ? key.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
        result = 31 * result + (channel != null ? channel.hashCode() : 0);
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (stopTime ^ (stopTime >>> 32));
        return result;
    }

    /**
     * Requires a non-empty parentSeriesOID, a positive season and episode, no geoblock and no
     * enabled blackout.
     */
    public boolean shouldHaveVod() {
        return !TextUtils.isEmpty(parentSeriesOID) && season > 0 && episode > 0 && !hasGeoblock && !isBlackoutEnabled;
    }

    /**
     * Returns 14400 unless a blackout is enabled, then blackoutDuration capped at 14400; e.g. a
     * duration of 600 returns 600 and 20000 returns 14400.
     */
    public int getBlackout() {
        if (isBlackoutEnabled) {
            return (int) Math.min(14400L, blackoutDuration);
        }
        return 14400;
    }

    /**
     * Once ended, an item stays rewatchable for good when it should have VOD, or otherwise until
     * stopTime plus the blackout; e.g. with no blackout enabled, an end at T allows rewatching
     * until T + 14400000 ms. Items that have not ended give false.
     */
    public boolean canRewatch() {
        if (hasRanInThePast()) {
            //when it should have vod it is rewatchable
            //when not but is ended within the blackout time
            return shouldHaveVod() || (getEndMillis() + (getBlackout() * 1000L)) > System.currentTimeMillis();
        }
        return false;
    }
}
