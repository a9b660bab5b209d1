/*
 * Holds one program row for the ORM, which persists each @Column field through ProgramRepository;
 * the fields are read either directly or through get and set pairs that add no logic. Most strings
 * start empty and archived starts true, so a new Program counts as archived until
 * setArchived(false) is called. Identity is by id alone: equals compares the ids of two Programs.
 * getSingleParentSeriesOid is the only getter that computes its result, picking one id out of the
 * comma-separated parentSeriesOid.
 */
package co.selrania.android.medi.tv.model.database.entity;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import co.selrania.android.medi.core.model.database.type.ImageMap;
import co.selrania.android.medi.tv.model.database.repository.ProgramRepository;
import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;

@Entity(repositoryClass = ProgramRepository.class)
public class Program implements BaseEntity {

    /**
     * Each column-name constant is the same text as the name of the field it refers to, including
     * the underscore form of vtm_watch_program.
     */
    public static final String COLUMN_VTMWATCHPROGRAM = "vtm_watch_program";
    public static final String COLUMN_ARCHIVED = "archived";
    public static final String COLUMN_WEIGHT =  "weight";
    public static final String COLUMN_PERSONS = "persons";
    public static final String COLUMN_PARENTSERIESOID = "parentSeriesOid";

    @Column @PrimaryKey
    private String id = "";
    @Column
    public String title = "";
    @Column
    private String body = "";
    @Column
    private boolean archived = true;

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(final boolean archived) {
        this.archived = archived;
    }

    @Column
    private String hashtag = "";
    @Column
    public String[] persons;
    /**
     * Tag.List.Serializer converts this type to and from a JSON array of objects with id and name
     * keys.
     */
    @Column
    public Tag.List extras;
    @Column
    public boolean is_featured = false;
    @Column
    public boolean deleted = false;
    @Column
    public int color;
    @Column
    public int colorProfile;

    @Column
    private String epg_serie_id = "";
    @Column
    private boolean added = false;

    /**
     * Starts at 1, not at the int default of 0.
     */
    @Column
    private int priority = 1;

    /**
     * The nullable arrays and image maps use null for "not set", which is distinct from an empty
     * array.
     */
    @Column
    @Nullable
    public String[] on_air_time;

    @Column
    @Nullable
    private ImageMap image;

    @Column
    @Nullable
    private ImageMap teaser_image;

    @Column
    @Nullable
    private ImageMap cover_image;

    @Column
    @Nullable
    public String[] vtm_watch_program;

    @Column
    @Nullable
    public String[] featured_tags;

    /**
     * May hold several ids separated by commas; getSingleParentSeriesOid returns the first
     * non-empty one.
     */
    @Column
    @Nullable
    public String parentSeriesOid;

    @Column
    public String channel;

    @Column
    public String appSort;

    @Column
    public int weight;

    public void setId(final String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(final String body) {
        this.body = body;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(final boolean added) {
        this.added = added;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(final int priority) {
        this.priority = priority;
    }

    @Nullable
    public String[] getOnAirTime() {
        return on_air_time;
    }

    public void setOnAirTime(@Nullable final String[] on_air_time) {
        this.on_air_time = on_air_time;
    }

    public String getHashtag() {
        return hashtag;
    }

    public void setHashtag(final String hashtag) {
        this.hashtag = hashtag;
    }

    public boolean isIs_featured() {
        return is_featured;
    }

    public void setIs_featured(final boolean is_featured) {
        this.is_featured = is_featured;
    }

    public String getEpg_serie_id() {
        return epg_serie_id;
    }

    public void setEpg_serie_id(final String epg_serie_id) {
        this.epg_serie_id = epg_serie_id;
    }

    /**
     * Returns the single image field, the counterpart of setImage, despite the plural name.
     */
    @Nullable
    public ImageMap getImages() {
        return image;
    }

    public void setImage(@Nullable ImageMap image) {
        this.image = image;
    }


    public @Nullable String[] getVtm_watch_program() {
        return vtm_watch_program;
    }

    public void setVtm_watch_program(@Nullable String[] vtm_watch_program) {
        this.vtm_watch_program = vtm_watch_program;
    }

    public void setCoverImage(@Nullable ImageMap coverImage) {
        this.cover_image = coverImage;
    }

    public @Nullable ImageMap getCoverImage() {
        return cover_image;
    }

    @Nullable
    public ImageMap getTeaserImage() {
        return teaser_image;
    }

    public void setTeaserImage(@Nullable final ImageMap teaser_image) {
        this.teaser_image = teaser_image;
    }

    @Nullable
    public String getParentSeriesOid() {
        return parentSeriesOid;
    }

    public @Nullable String[] getFeaturedTags() {
        return featured_tags;
    }

    /**
     * Splits on commas and returns the first non-empty segment. For example, ",abc,def" splits
     * into "", "abc" and "def", so the result is "abc". Both "" and ",," yield null, as does a
     * null field.
     */
    public @Nullable String getSingleParentSeriesOid() {
        if (parentSeriesOid != null) {
            // The loop variable shadows the field, so inside the loop the name refers to the
            // current segment.
            for (String parentSeriesOid : parentSeriesOid.split(",")) {
                if (!TextUtils.isEmpty(parentSeriesOid)) {
                    return parentSeriesOid;
                }
            }
        }

        return  null;
    }

    public void setParentSeriesOid(@Nullable final String parentSeriesOid) {
        this.parentSeriesOid = parentSeriesOid;
    }

    @Override
    public boolean equals(final Object o) {
        // TextUtils.equals treats two nulls as equal, so two Programs with null ids are equal. Any
        // other object falls back to identity comparison.
        if (o instanceof Program) {
            return TextUtils.equals(((Program) o).getId(), getId());
        }

        return super.equals(o);
    }

    @Override
    public String toString() {
        // Prints only id, title, archived and is_featured; the other columns are left out.
        return "Program{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", archived=" + archived +
                ", is_featured=" + is_featured +
                '}';
    }
}
