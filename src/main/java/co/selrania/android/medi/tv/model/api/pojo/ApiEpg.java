/*
 * Converts one ApiEpg entry into an EpgItem for a channel supplied by the caller. toEpgItem copies
 * the text fields and parses numeric season and episode strings. It turns the start and stop times
 * into epoch milliseconds, fills blackout defaults, and picks four sized image styles from the
 * first image.
 */
package co.selrania.android.medi.tv.model.api.pojo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import co.selrania.android.medi.core.model.database.type.ImageMap;
import co.selrania.android.medi.tv.model.database.entity.EpgItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ApiEpg {

    @Nullable public String epgId;
    @Nullable public String eventId;
    @Nullable public String seriesId;
    @Nullable public String programOID;
    @Nullable public String parentSeriesOID;

    @Nullable public String key;
    @Nullable public String title;
    @Nullable public String subtitle;

    @Nullable public String shortDescription;
    @Nullable public String longDescription;

    @Nullable public String cast;

    @Nullable public String seasonDisplay;
    @Nullable public String episodeDisplay;

    @Nullable public boolean rerun;
    @Nullable public boolean embargo;

    // Age category
    @Nullable public String ageCategory;
    @Nullable public String genre;

    @Nullable public Image[] images;
    @Nullable public String url;
    @Nullable public String videozone;
    @Nullable public String facebook;
    @Nullable public String twitter;
    @Nullable public boolean geoblock;
    @Nullable public Blackout blackout;

    @Nullable public String startTime;
    @Nullable public String stopTime;

    public static class Image {
        @Nullable public ImageMap styles;
    }

    public static class Blackout {
        @Nullable public boolean enabled;
        @Nullable public long duration;
    }

    @NonNull
    public EpgItem toEpgItem(@NonNull String channel) {
        EpgItem epg = new EpgItem();
        epg.epgId = epgId;
        epg.eventId = eventId;
        epg.seriesId = seriesId;
        epg.parentSeriesOID = parentSeriesOID;

        epg.key = key;
        epg.title = title;
        epg.subtitle = subtitle;
        epg.channel = channel;

        epg.shortDescription = shortDescription;
        epg.longDescription = longDescription;
        epg.cast = cast;

        // Only plain digit strings are parsed, so "3" gives 3, while empty or "3a" leaves the
        // EpgItem default.
        if (!TextUtils.isEmpty(seasonDisplay) && TextUtils.isDigitsOnly(seasonDisplay)) {
            epg.season = Integer.parseInt(seasonDisplay);
        }
        if (!TextUtils.isEmpty(episodeDisplay) && TextUtils.isDigitsOnly(episodeDisplay)) {
            epg.episode = Integer.parseInt(episodeDisplay);
        }

        epg.rerun = rerun;
        epg.embargo = embargo;

        epg.ageCategory = ageCategory;
        epg.genre = genre;
        epg.url = url;
        epg.videozone = videozone;
        epg.facebook = facebook;
        epg.twitter = twitter;
        epg.hasGeoblock = geoblock;

        // dates come in this format :
        // 2016-10-15T04:50:00.000+0000
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
        try {
            // Both parses share one try, so if startTime fails, stopTime is not parsed and both
            // keep their defaults. A null string skips only its own field, and a failure is only
            // printed.
            if (startTime != null) epg.startTime = df.parse(startTime.replaceAll("Z$", "+0000")).getTime();
            if (stopTime != null) epg.stopTime = df.parse(stopTime.replaceAll("Z$", "+0000")).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Without a blackout object, the item gets enabled false and duration -1.
        if (blackout != null) {
            epg.isBlackoutEnabled = blackout.enabled;
            epg.blackoutDuration = blackout.duration;
        } else {
            epg.isBlackoutEnabled = false;
            epg.blackoutDuration = -1;
        }
        // Only the first image is read. Its styles are keyed by pixel size and copied into thumb,
        // medium, large and full; for example, the 800x450 style becomes large. With no images,
        // epg.image is left untouched.
        if (images != null && images.length > 0 && images[0].styles!=null) {
            ImageMap imageMap = new ImageMap();
            imageMap.put("thumb", images[0].styles.get("272x153"));
            imageMap.put("medium", images[0].styles.get("400x225"));
            imageMap.put("large", images[0].styles.get("800x450"));
            imageMap.put("full", images[0].styles.get("1520x855"));

            epg.image = imageMap;
        }

        return epg;
    }
}
