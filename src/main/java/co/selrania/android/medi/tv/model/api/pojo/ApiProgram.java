/*
 * Holds one program as decoded from the programs feed. toProgram turns it into a Program database
 * entity. Along the way it normalises parent series ids into a comma-wrapped string, merges image
 * style maps under prefixed keys, splits featured tags, and turns app_weight into an int with
 * Integer.MAX_VALUE as the fallback. getPersonIds flattens the per-role person lists into one id
 * array, and toProgram uses that array for Program.persons.
 */
package co.selrania.android.medi.tv.model.api.pojo;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import co.selrania.android.medi.core.model.database.type.ImageMap;
import co.selrania.android.medi.tv.model.database.entity.Program;
import co.selrania.android.medi.tv.model.database.entity.Tag;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApiProgram {

    @PrimaryKey
    private String id = "";

    private String title = "";

    private String body = "";

    /**
     * Defaults to true, so a reply without an archived value yields an archived Program.
     */
    @SuppressWarnings("FieldCanBeLocal") private boolean archived = true;

    private String hashtag = "";

    private boolean is_featured = false;

    @Nullable
    private String featured_tags;

    @Nullable
    public String channel;

    @Nullable
    public ProgramPersons[] persons;

    @Nullable
    public String[] on_air_time;

    @Nullable
    public Social social;

    @SuppressWarnings("WeakerAccess")
    public class AppImage {

        public ImageMap program_app_teaser;
        public ImageMap program_app_cover;
        public ImageMap program_app_detail;
    }

    @Nullable
    public AppImage app_images;

    public class Image {

        public ImageMap header_image;
        public ImageMap image;
        public ImageMap app_image_long;
        public ImageMap app_image_narrow;
    }

    @Nullable
    public Image images;

    private String epg_serie_id = "";

    @Nullable
    public String app_sort;

    @Nullable
    public String app_weight;

    @Nullable
    public int color_profile;

    private String parent_series_oid = "";

    /**
     * Stays null unless the reply has the key. toProgram treats null differently from an empty
     * array.
     */
    private String[] parent_series_oids = null;

    @Nullable
    public Epg epg;

    @Nullable
    public String[] vtm_watch_program;

    /**
     * Returns the decoded array itself, or null when the reply had no vtm_watch_program.
     */
    @Nullable
    public String[] getVtmWatchProgramNames () {
        return vtm_watch_program;
    }

    public static class ProgramPersons {

        public String role;

        public SinglePerson[] persons;
    }

    public static class SinglePerson {
        public String id;
    }

    /**
     * Copies the scalar fields first. It then derives the parent series string, images, persons,
     * tags, channel, sort and weight. The returned Program always has non-null extras and a
     * non-null weight.
     */
    public Program toProgram () {
        Program program = new Program();
        program.setId(id);
        program.setTitle(title);
        program.setBody(body);
        program.setArchived(archived);
        program.setHashtag(hashtag);
        program.setOnAirTime(on_air_time);
        program.setIs_featured(is_featured);
        program.setEpg_serie_id(epg_serie_id);
        // The single parent_series_oid is appended only when it is non-empty and not already in
        // the array. For example, ["a","b"] with "c" becomes ",a,b,c,", while ["a","b"] with "a"
        // stays ",a,b,". With no array, "c" alone becomes ",c,". With neither value, the field is
        // null.
        if (parent_series_oids != null) {
            List<String> parentSerieOids = new ArrayList<>(Arrays.asList(parent_series_oids));

            if(!TextUtils.isEmpty(parent_series_oid) && !parentSerieOids.contains(parent_series_oid)) {
                parentSerieOids.add(parent_series_oid);
            }
            // parent series oids should always be surrounded by commas
            program.setParentSeriesOid("," + StringUtils.implode(parentSerieOids, ",", null, null) + ",");
        } else if (!TextUtils.isEmpty(parent_series_oid)) {
            program.setParentSeriesOid("," + parent_series_oid + ",");
        } else {
            program.setParentSeriesOid(null);
        }

        // This overrides the epg_serie_id set above, but only when the nested epg object carries a
        // non-null serie_id.
        if (epg != null && epg.serie_id != null) {
            program.setEpg_serie_id(epg.serie_id);
        }

        // The plain image styles are copied as they are. Long and narrow styles get a prefix, so a
        // style "small" in app_image_long is stored as "long_small" and in app_image_narrow as
        // "narrow_small". header_image is not copied.
        if (images != null) {
            ImageMap map = new ImageMap();
            if (images.image != null) {
                map.putAll(images.image);
            }
            if (images.app_image_long != null) {
                for (String style : images.app_image_long.keySet()) {
                    map.put("long_" + style, images.app_image_long.get(style));
                }
            }
            if (images.app_image_narrow != null) {
                for (String style : images.app_image_narrow.keySet()) {
                    map.put("narrow_" + style, images.app_image_narrow.get(style));
                }
            }
            program.setImage(map);
        }
        // The cover and teaser maps are passed by reference, not merged.
        if (app_images != null) {
            program.setCoverImage(app_images.program_app_cover);
            program.setTeaserImage(app_images.program_app_teaser);
        }

        program.setVtm_watch_program(vtm_watch_program);

        program.persons = getPersonIds();

        // Guarantees a non-null extras list, so code reading the Program can iterate it without a
        // null check.
        if (program.extras == null) {
            program.extras = new Tag.List();
        }

        // The split happens on commas together with any spaces around them. So "news ,
        // sport,music" gives ["news","sport","music"]. An empty or null value leaves featured_tags
        // untouched.
        if (featured_tags != null && featured_tags.length() > 0) {
            program.featured_tags = featured_tags.split("( )*,( )*");
        }

        program.channel = channel;

        program.appSort = app_sort;

        program.colorProfile = color_profile;

        // "42" gives weight 42. Null, empty or non-digit text gives Integer.MAX_VALUE. The try
        // covers a digits-only value too large for an int, such as "99999999999", which also falls
        // back to Integer.MAX_VALUE.
        if (!TextUtils.isEmpty(app_weight) && TextUtils.isDigitsOnly(app_weight)) {
            try {
                program.weight = Integer.parseInt(app_weight);
            } catch (NumberFormatException nfe) {
                program.weight = Integer.MAX_VALUE;
            }
        } else {
            program.weight = Integer.MAX_VALUE;
        }

        return program;
    }

    /**
     * Walks every role group and collects the ids of its persons in order. Roles are dropped, and
     * a person listed under two roles appears twice. Groups with a null person array are skipped.
     * The method returns null only when persons itself is null, and an empty array when no ids
     * were found.
     */
    @Nullable
    public String[] getPersonIds() {
        if (persons != null) {
            List<String> ids = new ArrayList<>();

            for (ApiProgram.ProgramPersons currentPerson : persons) {
                if (currentPerson.persons != null) {
                    for (ApiProgram.SinglePerson singlePerson : currentPerson.persons) {
                        ids.add(singlePerson.id);
                    }
                }
            }

            return ids.toArray(new String[ids.size()]);
        }

        return null;
    }

    public class Epg {

        @Nullable
        public String serie_id;
    }

    public class Social {

        public Twitter twitter;

        public class Twitter {

            @Nullable
            public String hashtag;
        }
    }
}
