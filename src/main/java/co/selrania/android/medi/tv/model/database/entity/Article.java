/*
 * Maps one article row for the ORM, with ArticleRepository as its repository, plus helpers that
 * classify and label it. The source int holds one of the ArticleSource values and drives
 * isShortform and isLongform. Publication timestamps are compared in seconds. program is a lazily
 * loaded link resolved through the program_id column. Two articles are equal when their ids match,
 * and hashCode follows the id too, so sets and maps treat articles by id.
 */
package co.selrania.android.medi.tv.model.database.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import co.selrania.android.medi.core.model.database.type.ImageMap;
import co.selrania.android.medi.tv.model.database.repository.ArticleRepository;
import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.ManyToOne;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.LazyEntity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Entity(repositoryClass = ArticleRepository.class)
public class Article implements BaseEntity {

    /**
     * Column name strings for queries; each value equals the name of a field below, e.g.
     * COLUMN_VIDEO_URL is video_url_default.
     */
    public static final String COLUMN_AIRDATE_TIMESTAMP = "airdate_timestamp";
    public static final String COLUMN_CREATED_TIMESTAMP = "created_timestamp";
    public static final String COLUMN_PUBLICATION_BEGIN_TIMESTAMP = "publicationBegin_timestamp";
    public static final String COLUMN_PUBLICATION_END_TIMESTAMP = "publicationEnd_timestamp";
    public static final String COLUMN_PARENTSERIESOID = "parentSeriesOID";
    public static final String COLUMN_PARENTSERIESNAME = "parentSeriesName";
    public static final String COLUMN_EPISODE = "episode";
    public static final String COLUMN_SEASON = "season";
    public static final String COLUMN_PROMOTED = "promoted";
    public static final String COLUMN_HIDDEN = "hidden";
    public static final String COLUMN_VIDEO_URL = "video_url_default";
    public static final String COLUMN_SOURCE = "source";

    public static final String COLUMN_CHANNEL = "channel";
    public static final String COLUMN_PERSONS = "persons";
    public static final String COLUMN_TAGS = "tags";
    public static final String COLUMN_PROPERTIES = "properties";
    public static final String COLUMN_CATEGORY = "category";
    public static final String COLUMN_PROGRAM_ID = "program_id";

    /**
     * Int values for the source column; the annotation is kept only in source, so just the int
     * constants matter at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ArticleSource {
        int VTM_SHORTFORM = 0;
        int VTM_NIEUWS = 1;
        int VTM_LONGFORM = 2;
        int VTM_SHORTFORM_EXCLUSIVE = 3;
        int UNKNOWN = -1;
    }

    /**
     * Primary key; defaults to the empty string rather than null, and equals and hashCode are
     * built on it.
     */
    @Column
    @PrimaryKey
    public String id = "";

    @Column
    public String title = "";

    @Column
    @Nullable
    public String text;

    @Column
    @Nullable
    public String text_html;

    @Column
    public boolean promoted = false;

    @Column
    public boolean sticky = false;

    @Column
    @Nullable
    public String url = "";

    @Column
    public boolean hidden = false;

    @Column
    public int season;

    @Column
    public int episode;

    @Column
    @Nullable
    public String parentSeriesName;

    @Column
    @Nullable
    public String parentSeriesOID;

    @Column
    @Nullable
    public String teaser;

    @Column
    public String channel;

    /**
     * Loaded on demand through program_id; transient keeps it out of Java serialization, and
     * getAnalyticsLabel checks it for null before use.
     */
    @ManyToOne(mappedBy = COLUMN_PROGRAM_ID)
    public transient LazyEntity<Program> program;

    @Column
    @Nullable
    public String program_id;

    @Column
    @Nullable
    public String category;

    @Column
    @Nullable
    public ImageMap image;

    /**
     * Start of the publication window, in seconds as isWithinPublicationWindow reads it;
     * publicationEnd_timestamp is the matching end.
     */
    @Column
    public long publicationBegin_timestamp;

    @Column
    public long publicationEnd_timestamp;

    @Column
    public long changed_timestamp;

    @Column
    public long created_timestamp;

    @Column
    @Nullable
    public String freewheel_id;

    @Column
    @Nullable
    public String freewheel_sensitivity;

    @Column
    @Nullable
    public String customSiteSectionId;

    @Column
    @Nullable
    public String created_formatted;

    @Column
    @Nullable
    public String changed_formatted;

    @Column
    @Nullable
    public String airdate_formatted;

    @Column
    public long airdate_timestamp;

    /**
     * One of the ArticleSource values; an int never set stays 0, which isShortform counts as
     * shortform.
     */
    @Column
    public int source;

    @Column
    public String[] persons;

    @Column
    @Nullable
    public Tag.List tags;

    @Column
    @Nullable
    public String[] cuePoints;

    @Column
    public boolean requiresLogin;

    @Column
    @Nullable
    public String requiresTier;

    @Column
    @Nullable
    public String episodeId;

    @Column
    @Nullable
    public String seasonId;

    @Column
    @Nullable
    public String video_id;

    @Column
    @Nullable
    public String video_videocmsId;

    @Column
    @Nullable
    public String video_shortformCmsId;

    @Column
    public int video_duration;

    @Column
    public int video_numberOfViews;

    @Column
    @Nullable
    public String video_url_default;

    @Column
    @Nullable
    public Tag.List properties;

    @Column
    public int weight;

    @Override
    @NonNull
    public String getId() {
        return id;
    }

    /**
     * True for three of the source values; the longform value and the unknown value -1 both give
     * false.
     */
    public boolean isShortform() {
        return source == ArticleSource.VTM_SHORTFORM || source == ArticleSource.VTM_NIEUWS || source == ArticleSource.VTM_SHORTFORM_EXCLUSIVE;
    }

    public boolean isLongform() {
        return source == ArticleSource.VTM_LONGFORM;
    }

    /**
     * Builds the lower-cased program title, a " - " separator, then the lower-cased title; e.g.
     * program "Evening" and title "Part One" give "evening - part one". Without a loaded program
     * only the title is used.
     */
    public @NonNull
    String getAnalyticsLabel() {
        StringBuilder label = new StringBuilder();

        // Both the link and its loaded value are checked, since either can be null.
        if (program != null) {
            Program program = this.program.get();
            if (program != null) {
                label.append(program.getTitle().toLowerCase()).append(" - ");
            }
        }

        label.append(title.toLowerCase());

        return label.toString();
    }

    /**
     * Converts now to seconds before comparing; both bounds are exclusive, so at exactly
     * publicationBegin_timestamp the article is not yet inside.
     */
    public boolean isWithinPublicationWindow() {
        long now = System.currentTimeMillis();
        now /= 1000;
        return (now > publicationBegin_timestamp) && (now < publicationEnd_timestamp);
    }

    @Override
    public boolean equals(Object o) {
        // Compares ids with TextUtils.equals, which accepts nulls; anything that is not an Article
        // falls back to Object identity.
        if (o instanceof Article) {
            return TextUtils.equals(((Article) o).getId(), getId());
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Hashes the same id that equals compares, so equal articles hash alike.
        String id = getId();
        return id == null ? 0 : id.hashCode();
    }

}
