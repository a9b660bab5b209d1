/*
 * Models one article from the API, and toArticle converts it into the Article database entity.
 * parse() rewrites the program id so that weather and Stadion items count as news, and isNewsItem
 * tests that rewritten id, so for those items parse must run before isNewsItem. toArticle flattens
 * the nested Time, Video, Program and FreeWheel parts into Article fields, using 0 or null where a
 * part is missing. It then lets the categories override program_id.
 */
package co.selrania.android.medi.tv.model.api.pojo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.medi.core.model.database.type.ImageMap;
import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.entity.Tag;

import com.google.gson.annotations.SerializedName;

public class ApiArticle {

    /**
     * The news program ID.
     */
    public static final int NEWS_PROGRAM_ID = 3168;

    /**
     * These are string forms of program ids that toArticle writes into program_id; the first
     * equals NEWS_PROGRAM_ID.
     */
    public static final String PROGRAM_VTMNIEUWS = "3168";
    public static final String PROGRAM_STADION = "88577";
    public static final String PROGRAM_HETWEER = "3170";

    public long id;
    public String title = "";
    public boolean promoted = false;
    public boolean sticky = false;
    public int weight;
    public @Nullable Time created;
    public @Nullable Time changed;
    public @Nullable String url = "";
    public @Nullable String teaser;
    public @Nullable Program program;
    public @Nullable Time airdate;
    public @Nullable Video video;
    public @Nullable ImageMap image;
    public @Nullable String text = "";
    public @Nullable String text_html = "";
    public @Nullable Tag.List categories;
    public @Nullable Tag.List tags;
    public @Nullable Tag.List properties;
    public boolean exclude_video = false;
    public @Nullable FreeWheel freewheel;
    public @Nullable String[] persons;
    public @Nullable String ad_zone;
    public @Nullable String channel;

    /**
     * Does nothing when program or its id is null. For example, program id 3170, or a category
     * found by containsName("Stadion"), becomes id 3168. toArticle matches categories with
     * containsNameIgnoreCase instead.
     */
    public void parse() {
        // weather and Stadion items are mapped onto the news program
        if (program != null && program.id != null
                && (program.id == 3170 || categories != null && categories.size() > 0 && categories.containsName("Stadion"))) {
            program.id = NEWS_PROGRAM_ID;
        }
    }

    /**
     * Returns true only for program id 3168, which after parse also covers weather and Stadion
     * items.
     */
    public boolean isNewsItem() {
        return program != null && program.id != null && program.id == NEWS_PROGRAM_ID;
    }

    @NonNull
    public Article toArticle() {
        Article article = new Article();
        article.id = String.valueOf(id);
        article.title = title;
        article.promoted = promoted;
        article.sticky = sticky;
        article.weight = weight;
        article.hidden = exclude_video;

        // A missing Time part gives timestamp 0 and formatted null; the timestamp value is passed
        // through in its own units.
        article.created_timestamp = created != null ? created.timestamp : 0;
        article.created_formatted = created != null ? created.formatted : null;
        article.changed_timestamp = changed != null ? changed.timestamp : 0;
        article.changed_formatted = changed != null ? changed.formatted : null;
        article.url = url;
        article.airdate_timestamp = airdate != null ? airdate.timestamp : 0;
        article.airdate_formatted = airdate != null ? airdate.formatted : null;

        // Without a video, the id and cms fields are null and the numbers are 0. video_videocmsId
        // takes videosource, while video_shortformCmsId takes videocms_id.
        article.video_id = video != null ? String.valueOf(video.id) : null;
        article.video_numberOfViews = video != null ? video.number_of_views : 0;
        article.video_duration = video != null && video.duration != null ? video.duration.seconds : 0;
        article.video_url_default = video != null && video.url != null ? video.url.url : null;
        article.video_videocmsId = video != null ? video.videosource : null;
        article.video_shortformCmsId = video != null ? video.videocms_id : null;
        article.program_id = program != null ? String.valueOf(program.id) : null;

        article.image = image;
        article.text = text;
        article.text_html = text_html;
        article.teaser = teaser;
        article.tags = tags;
        // Only the name of the first category is kept.
        article.category = categories != null && categories.size() > 0 ? categories.get(0).name : null;
        article.properties = properties;
        article.freewheel_id = freewheel != null ? freewheel.id : null;
        article.freewheel_sensitivity = freewheel != null ? freewheel.sensitivity : null;
        article.requiresLogin = video != null && video.required_login;
        article.requiresTier = video != null ? video.required_tier : null;
        article.persons = persons;
        article.customSiteSectionId = ad_zone;
        article.channel = channel;

        // These overrides run last, so they win over program.id: a "stadion" category gives 88577,
        // or else "het weer" gives 3170. For example, program 3170 that parse turned into 3168,
        // with category "Het weer", still ends with program_id "3170".
        if (categories != null) {
            if (categories.containsNameIgnoreCase("stadion")) {
                article.program_id = PROGRAM_STADION;
            } else if (categories.containsNameIgnoreCase("het weer")) {
                article.program_id = PROGRAM_HETWEER;
            }
        }
        return article;
    }

    public static class Time {
        public long timestamp;
        public String formatted;
    }

    public static class Video {

        public static class Url {
            /**
             * Gson maps the JSON key "default", a Java keyword, onto url, and "hls-low" onto
             * hlsLow.
             */
            @SerializedName("default")
            public String url;
            public String hls;
            @SerializedName("hls-low")
            public String hlsLow;
        }

        public class Duration {
            public int seconds;
        }

        public int id;
        public @Nullable String videocms_id;
        public @Nullable String videosource;
        public int number_of_views;
        public boolean required_login;
        public @Nullable String required_tier;
        public @Nullable Duration duration;
        /**
         * Starts as an empty Url, but toArticle still checks for null because the JSON can set it
         * to null.
         */
        public @Nullable Url url = new Url();

    }

    public class Program {
        public @Nullable Integer id;
    }

    public static class FreeWheel {
        public String id;
        public String sensitivity;
    }

}
