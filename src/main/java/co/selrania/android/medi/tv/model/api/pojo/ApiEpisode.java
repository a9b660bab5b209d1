/*
 * Converts an episode record from the API into an Article marked as long-form. Titles, numbers and
 * images come from the nested Episode and Season, and the series name and id come from Program.
 * Dates are parsed as UTC into epoch seconds. The nested classes mirror the JSON layout, and
 * missing nested parts give null or default Article fields.
 */
package co.selrania.android.medi.tv.model.api.pojo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import co.selrania.android.medi.core.model.database.type.ImageMap;
import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.video.VideoConfig;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class ApiEpisode {

    public @Nullable String id;
    public long durationMillis;
    public String broadcastDate;
    public String created;
    public String changed;
    public @Nullable String[] cuePoints;
    public @Nullable String channel;
    public Publication publication;
    public @Nullable int usergroup;
    public @Nullable Program program;
    public @Nullable Episode episode;
    public @Nullable Season season;
    public @Nullable Freewheel freewheel;
    public @Nullable String origin;

    @NonNull
    public Article toArticle() {
        Article article = new Article();
        article.id = id;
        article.title = episode != null ? episode.title : null;
        article.text = episode != null ? episode.text : null;
        // Weight is always 0 for these articles.
        article.weight = 0;
        // Episode and season numbers are set only for plain digit strings; otherwise the Article
        // defaults stay.
        if (episode != null && !TextUtils.isEmpty(episode.number) && TextUtils.isDigitsOnly(episode.number)) {
            article.episode = Integer.parseInt(episode.number);
        }
        if (season != null &&  !TextUtils.isEmpty(season.number) && TextUtils.isDigitsOnly(season.number)) {
            article.season = Integer.parseInt(season.number);
        }

        // The styles map is assigned by reference, so the puts below also write into this
        // ApiEpisode's own map.
        if (episode != null && episode.images != null && episode.images.vtmwatch != null
                && episode.images.vtmwatch.defaults != null && episode.images.vtmwatch.defaults.styles != null) {
            article.image = episode.images.vtmwatch.defaults.styles;
        }
        // Aliases two styles under generic keys: full gets the value stored under vtm_large, and
        // medium gets the value under 480x270.
        if (article.image != null) {
            article.image.put("full", article.image.get("vtm_large"));
            article.image.put("medium", article.image.get("480x270"));
        }
        article.source = Article.ArticleSource.VTM_LONGFORM;
        // The URL is built from the MAIN_BRAND_NAME constant and the episode id appended at the
        // end.
        article.url = "http://" + VideoConfig.MAIN_BRAND_NAME + ".be/video/volledige-afleveringen/id/" + id;

        try {
            // Dates end in a literal Z and are read as UTC, then divided by 1000 so that Article
            // timestamps are in seconds; for example, 1,500 ms after the epoch becomes 1.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            // created and changed are always parsed, while the broadcast and publication dates are
            // parsed only when present. One try covers all five, so a ParseException leaves that
            // field and every later one at their defaults.
            article.created_timestamp = df.parse(created).getTime() / 1000;
            article.changed_timestamp = df.parse(changed).getTime() / 1000;
            if (!TextUtils.isEmpty(broadcastDate)) {
                article.airdate_timestamp = df.parse(broadcastDate).getTime() / 1000;
            }
            if (publication != null && !TextUtils.isEmpty(publication.begin)) {
                article.publicationBegin_timestamp = df.parse(publication.begin).getTime() / 1000;
            }
            if (publication != null && !TextUtils.isEmpty(publication.end)) {
                article.publicationEnd_timestamp = df.parse(publication.end).getTime() / 1000;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        article.parentSeriesName = program != null ? program.title : null;
        article.parentSeriesOID = program != null ? program.id : null;
        article.episodeId = episode != null ? episode.id : null;
        article.seasonId = season != null ? season.id : null;

        article.video_id = null;
        try {
            // Truncates to whole seconds, so 2,700,900 ms gives 2700.
            article.video_duration = (int) (durationMillis / 1000);
        } catch (Exception e) {
            article.video_duration = 0;
        }

        // video_id stays null for these articles, and origin is stored as the videocms id instead.
        article.video_videocmsId = origin;

        article.freewheel_id = freewheel != null ? freewheel.id : null;
        article.cuePoints = cuePoints;

        article.channel = channel;

        return article;
    }

    public static class Publication {
        public String begin;
        public String end;
    }

    public static class Program {
        public String id;
        public String title;
    }

    public static class Episode {
        public String id;
        public String title;
        public String text;
        public String number;
        public Images images;
    }

    public static class Season {
        public String id;
        public String title;
        public String number;
    }

    public static class Images {
        @SerializedName("Stievie/vtmwatch")
        public VtmWatch vtmwatch;
    }

    public static class VtmWatch {
        @SerializedName("default")
        public Image defaults;
    }

    public static class Image {
        public String purpose;
        public ImageMap styles;
    }

    public static class Freewheel {
        public String id;
    }

}
