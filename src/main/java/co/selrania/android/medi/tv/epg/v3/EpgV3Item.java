package co.selrania.android.medi.tv.epg.v3;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import co.selrania.android.medi.tv.model.database.entity.Program;
import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.ManyToOne;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.LazyEntity;
import co.selrania.android.orm.type.ImageSet;
import co.selrania.android.scheduleview.ScheduleItem;

/**
 * Model for the data retrieved on datetime related queries.
 * This uses the terminology made available by {@link co.selrania.android.scheduleview.ScheduleItem}, so items can be more easily
 * implemented in a {@link co.selrania.android.scheduleview.ScheduleView}.
 */
@Entity(repositoryClass = EpgV3Repository.class)
public class EpgV3Item implements BaseEntity, ScheduleItem, Comparable<EpgV3Item> {


    /* Column names for easy usage with cursors. */

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_PROGRAM_FEED_ID = "program_feed_id";
    public static final String COLUMN_CHANNEL = "channel";
    public static final String COLUMN_START_DATE = "start_millis";
    public static final String COLUMN_ACCURATE_START_DATE = "accurate_start_millis";
    public static final String COLUMN_END_DATE = "stop_millis";
    public static final String COLUMN_ACCURATE_STOP_DATE = "accurate_stop_millis";
    public static final String COLUMN_SERIESID = "season_id";

    @PrimaryKey
    @Column
    @NonNull
    /* package */ String id;

    @Column
    /* package */ long start_millis;

    @Column
    /* package */ long accurate_start_millis;

    @Column
    /* package */ long stop_millis;

    @Column
    /* package */ long accurate_stop_millis;

    @Column
    /* package */ String start_display;

    @Column
    /* package */ String stop_display;

    @Column
    /* package */ boolean geoblock;

    @Column
    /* package */ boolean blackout_enabled;

    @Column
    /* package */ int blackout_duration;

    @SuppressWarnings("UnusedDeclaration")
    @Column
    /* package */ boolean rerun;

    @Column
    @Nullable
    /* package */ String scheduleDate;

    @Column
    @Nullable
    /* package */ String channel;

    /**
     * Resolved lazily through program_feed_id. It is transient, so serialization skips it.
     */
    @ManyToOne(mappedBy = COLUMN_PROGRAM_FEED_ID)
    public transient LazyEntity<Program> program;

    @Column
    @Nullable
    public String program_feed_id;

    @Column
    @Nullable
    /* package */ String program_id;

    @Column
    @Nullable
    /* package */ String program_title;

    @Column
    @Nullable
    /* package */ ImageSet program_images;

    @Column
    @Nullable
    /* package */ String season_id;

    @Column
    @Nullable
    /* package */ String season_display;

    @Column
    /* package */ int season_number;

    @Column
    @Nullable
    /* package */ ImageSet season_images;

    @Column
    @Nullable
    /* package */ String episode_id;

    @Column
    @Nullable
    /* package */ String episode_display;

    @Column
    /* package */ int episode_number;

    @Column
    @Nullable
    /* package */ String episode_title;

    @Column
    @Nullable
    /* package */ String episode_genre;

    @Column
    @Nullable
    /* package */ String episode_summary;

    @Column
    @Nullable
    /* package */ String episode_description;

    @Column
    @Nullable
    /* package */ ImageSet episode_images;

    @Override
    @NonNull
    public String getId() {
        return id;
    }

    @Override
    public long getStartMillis() {
        return start_millis;
    }

    @Override
    public long getEndMillis() {
        return stop_millis;
    }

    public long getAccurateStartMillis() {
        return accurate_start_millis;
    }

    public long getAccurateStopMillis() {
        return accurate_stop_millis;
    }

    public void setStopMillis(long stopMillis) {
        this.stop_millis = stopMillis;
    }

    @Override
    public int compareTo(EpgV3Item epgV3Item) {
        // Orders by start time, then by channel. On equal start times, a null channel on either
        // item throws NullPointerException.
        int timeResult = Long.compare(start_millis, epgV3Item.start_millis);
        if (timeResult != 0) {
            return timeResult;
        } else {
            return channel.compareTo(epgV3Item.channel);
        }
    }

    /**
     * Keeps the raw string for display and its parsed millis. Null or unparseable input gives 0
     * millis.
     */
    public void setStartTime(@Nullable String dateTime) {
        this.start_display = dateTime;
        this.start_millis = EpgParseUtils.convertToMillis(dateTime);
    }

    public void setAccurateStartTime(@Nullable String dateTime) {
        this.accurate_start_millis = EpgParseUtils.convertToMillis(dateTime);
    }

    public void setStopTime(@Nullable String dateTime) {
        this.stop_display = dateTime;
        this.stop_millis = EpgParseUtils.convertToMillis(dateTime);
    }

    public void setAccurateStopTime(@Nullable String dateTime) {
        this.accurate_stop_millis = EpgParseUtils.convertToMillis(dateTime);
    }

    public int getBlackoutDuration() {
        if (blackout_enabled) {
            // 4 * 60 * 60 = 14400 seconds. When blackout is disabled, the full 4 hours is
            // returned.
            return Math.min(4 * 60 * 60, blackout_duration); // Max 4h
        }
        return 4 * 60 * 60; // Max 4h
    }

    public boolean isBlackoutEnabled() {
        return blackout_enabled;
    }

    @Nullable
    public String getChannel() {
        return channel;
    }

    /**
     * Description of the episode, intended to be read by viewer
     */
    @Nullable
    public String getEpisodeDescription() {
        return episode_description;
    }

    /**
     * Genre of the episode/series/program
     */
    @Nullable
    public String getEpisodeGenre() {
        return episode_genre;
    }

    /**
     * Summary of the episode, intended to be used in overview.
     * Short version of description.
     */
    @Nullable
    public String getEpisodeSummary() {
        return episode_summary;
    }

    /**
     * Title of the episode.
     */
    @Nullable
    public String getEpisodeTitle() {
        return episode_title;
    }

    /**
     * Episode number in numeric format.
     */
    public int getEpisodeNumber() {
        return episode_number;
    }

    /**
     * Episode number in full text format.
     */
    @Nullable
    public String getEpisodeDisplayNumber() {
        return episode_display;
    }

    /**
     * An image set for the episode.
     */
    @Nullable
    public ImageSet getEpisodeImages() {
        return episode_images;
    }

    /**
     * The program object (i.e. series or show) this episode is part of.
     */
    public LazyEntity<Program> getProgram() {
        return program;
    }

    @Nullable
    public String getProgramFeedId() {
        return program_feed_id;
    }

    @Nullable
    public String getProgram_id() {
        return program_id;
    }

    /**
     * Id of the season of this episode.
     */
    @Nullable
    public String getSeasonId() {
        return season_id;
    }

    /**
     * Season number of this episode in numeric format.
     */
    public int getSeasonNumber() {
        return season_number;
    }

    /**
     * Season number in full text format.
     */
    @Nullable
    public String getSeasonDisplayNumber() {
        return season_display;
    }

    /**
     * Half-open interval: on air from start_millis inclusive up to stop_millis exclusive.
     */
    public boolean isCurrentlyOnAir() {
        long now = System.currentTimeMillis();
        return start_millis <= now && now < stop_millis;
    }

    /**
     * Duration in milliseconds. It is 0 when both times failed to parse, and negative if stop
     * precedes start.
     */
    public long getDuration() {
        return this.stop_millis - this.start_millis;
    }

    public boolean willRunInTheFuture() {
        return System.currentTimeMillis() < start_millis;
    }

    public boolean hasRanInThePast() {
        // Strictly after stop, so an item is not past at the exact stop millisecond.
        return System.currentTimeMillis() > stop_millis;
    }

    public boolean isInTimeWindow(long min, long max) {
        // Start may equal min, but stop must be strictly before max.
        return min <= start_millis && max > stop_millis;
    }

    @Nullable
    public String getEpisodeId() {
        return episode_id;
    }

    public boolean shouldHaveVod() {
        // Requires a season id and positive season and episode numbers, where 0 means missing.
        // Geoblocked or blacked-out items never qualify.
        return !TextUtils.isEmpty(season_id) && season_number > 0 && episode_number > 0 && !geoblock && !blackout_enabled;
    }

    /**
     * You can rewatch this item once it has ended, when it should have VOD or when it ended
     * less than the blackout duration (in seconds) ago.
     */
    public boolean canRewatch() {

        if (!hasRanInThePast()) {
            return false;
        }

        // blackout_duration is in seconds, and 1000L keeps the product in long. With 600 s, the
        // item stays rewatchable for 10 minutes after its end. This uses the stored duration, not
        // the 4-hour cap of getBlackoutDuration.
        return shouldHaveVod() || getEndMillis() + (blackout_duration * 1000L) > System.currentTimeMillis();
    }
}
