/*
 * Gson-mapped shape of one schedule entry from the EPG v3 API, with nested objects for blackout,
 * program, season, episode, images and start/stop timestamps. toEpgItem flattens it into an
 * EpgV3Item: scalar fields are copied, nested objects are spread into prefixed columns, timestamps
 * are parsed to milliseconds through the item's setters, and image lists go through
 * EpgParseUtils.convertToImageSet. A missing nested object leaves the matching item fields at
 * their defaults.
 */
package co.selrania.android.medi.tv.epg.v3;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EpgV3ApiItem {

    @SerializedName("id")
    public String id;

    @SerializedName("channel")
    public String channel;

    @SerializedName("rerun")
    public boolean rerun;

    @Nullable
    @SerializedName("blackout")
    public Blackout blackout;

    @SerializedName("geoblock")
    public boolean geoblock;

    @SerializedName("scheduleDate")
    public String scheduleDate;

    @SerializedName("start")
    public Timestamp start;

    @SerializedName("stop")
    public Timestamp stop;

    @SerializedName("rights")
    public List<Object> rights = null;

    @Nullable
    @SerializedName("program")
    public Program program;

    @Nullable
    @SerializedName("season")
    public Season season;

    @Nullable
    @SerializedName("episode")
    public Episode episode;

    @NonNull
    public EpgV3Item toEpgItem() {

        EpgV3Item epgItem = new EpgV3Item();

        epgItem.id = id;
        epgItem.channel = channel;
        epgItem.rerun = rerun;

        if (blackout != null) {
            // The boxed duration becomes 0 when absent and is capped before narrowing, so e.g.
            // 3000000000 stores 2147483647 instead of wrapping to a negative int.
            epgItem.blackout_duration = (blackout.duration != null) ? (int) Math.min(Integer.MAX_VALUE, blackout.duration) : 0;
            // Only set when a blackout object is present; otherwise the item keeps false and 0.
            epgItem.blackout_enabled = blackout.enabled;
        }

        epgItem.geoblock = geoblock;
        epgItem.scheduleDate = scheduleDate;
        // A missing start or stop passes null, which the setters turn into 0 millis; the display
        // string fills both the display column and the millis used for ordering and air checks.
        epgItem.setStartTime(start != null ? start.display : null);
        epgItem.setStopTime(stop != null ? stop.display : null);
        // The accurate value only fills the accurate millis columns, never the display text.
        epgItem.setAccurateStartTime(start != null ? start.accurate : null);
        epgItem.setAccurateStopTime(stop != null ? stop.accurate : null);

        if (program != null) {
            epgItem.program_id = program.id;
            epgItem.program_title = program.title;
            // Each images list is converted on its own; null or empty lists give an empty
            // ImageSet.
            epgItem.program_images = EpgParseUtils.convertToImageSet(program.images);
        }

        if (season != null) {
            epgItem.season_id = season.id;
            epgItem.season_display = season.display;
            // Unboxed with a default of 0 so a missing number cannot throw; the item's
            // shouldHaveVod treats 0 as not eligible.
            epgItem.season_number = (season.number != null) ? season.number : 0;
            epgItem.season_images = EpgParseUtils.convertToImageSet(season.images);
        }

        if (episode != null) {
            epgItem.episode_id = episode.id;
            epgItem.episode_display = episode.display;
            // Same 0 default as the season number, with the same effect on shouldHaveVod.
            epgItem.episode_number = (episode.number != null) ? episode.number : 0;
            epgItem.episode_title = episode.title;
            epgItem.episode_genre = episode.genre;
            epgItem.episode_summary = episode.summary;
            epgItem.episode_description = episode.description;
            epgItem.episode_images = EpgParseUtils.convertToImageSet(episode.images);
        }

        return epgItem;
    }

    /**
     * The duration is boxed so an absent value can be told apart from 0; enabled stays false when
     * absent.
     */
    static class Blackout {
        @Nullable
        @SerializedName("duration")
        public Long duration;

        @SerializedName("enabled")
        public boolean enabled;
    }

    static class Image {
        @SerializedName("resolution")
        public String resolution;

        @SerializedName("url")
        public String url;
    }

    static class Season {
        @Nullable
        @SerializedName("id")
        public String id;

        @Nullable
        @SerializedName("display")
        public String display;

        @Nullable
        @SerializedName("number")
        public Integer number;

        @Nullable
        @SerializedName("images")
        public List<Image> images = null;
    }

    static class Episode {
        @Nullable
        @SerializedName("id")
        public String id;

        @Nullable
        @SerializedName("display")
        public String display;

        @Nullable
        @SerializedName("number")
        public Integer number;

        @Nullable
        @SerializedName("title")
        public String title;

        @Nullable
        @SerializedName("subtitle")
        public String subtitle;

        @Nullable
        @SerializedName("genre")
        public String genre;

        @Nullable
        @SerializedName("summary")
        public String summary;

        @Nullable
        @SerializedName("description")
        public String description;

        @Nullable
        @SerializedName("images")
        public List<Image> images = null;

        @Nullable
        @SerializedName("tags")
        public List<Object> tags = null;
    }

    static class Program {
        @Nullable
        @SerializedName("id")
        public String id;

        @Nullable
        @SerializedName("title")
        public String title;

        @Nullable
        @SerializedName("images")
        public List<Image> images = null;
    }

    /**
     * Both strings are passed to the item's time setters, which store 0 millis when they cannot be
     * parsed.
     */
    static class Timestamp {
        @SerializedName("display")
        public String display;

        /**
         * With no SerializedName, Gson matches the JSON key by the field name itself.
         */
        public String accurate;
    }
}
