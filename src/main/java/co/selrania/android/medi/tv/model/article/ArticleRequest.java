/*
 * Holds the filter settings for an article query and converts them to and from name/value pairs. A
 * raw string given to the constructor goes to the inherited parse, while parseParams fills the
 * fields from pairs and getQueryPairs turns the fields back into pairs. Keys ending in "[]" hold
 * several values and produce one pair per array element. Optional fields are written out only when
 * they differ from their unset values.
 */
package co.selrania.android.medi.tv.model.article;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import co.selrania.android.medi.tv.model.core.BaseRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * DTO class for representation of querying parameters.
 *
 */
public class ArticleRequest extends BaseRequest {

    public static final String EPISODE_ID = "episodeId";
    public static final String TYPE = "type";
    public static final String VIDEO_ONLY = "videoOnly";
    public static final String PROMOTED_ONLY = "promoted";
    public static final String PROGRAM_SEASON = "programSeason";
    public static final String PROGRAM_ID = "programId[]";
    public static final String PERSON_ID = "personId[]";
    public static final String TAG = "tag[]";
    public static final String MIN_TIMESTAMP = "minimumTimestamp";
    public static final String CATEGORY = "category";
    public static final String CHANNEL = "channel";
    public static final String PROPERTY = "property[]";


    /**
     * Article query defines
     */
    public @interface Type {
        /**
         * Bit flags that are combined with OR into the type field; each constant is a distinct
         * power of two, so a single kind is tested with AND against its flag.
         */
        int SHORTFORM = 1;
        int NEWS = 2;
        int EXCLUSIVE = 8;
        int LONGFORM = 4;
        int MOST_WATCHED = 16;
        /**
         * ALL is 1|2|4|8 = 15, so it leaves out MOST_WATCHED, BOOKMARK and HISTORY.
         */
        int ALL = SHORTFORM | NEWS | LONGFORM | EXCLUSIVE;
        int BOOKMARK = 1024;
        int HISTORY = 2048;
    }
    
    /**
     * The default is 1|2|4 = 7, which asks for shortform, news and longform but not exclusive or
     * most watched.
     */
    public int type = Type.SHORTFORM | Type.NEWS | Type.LONGFORM;
    public boolean videoOnly = true;

    // Set to true to only query promoted articles
    public boolean promotedOnly = false;
    
    // Optional parameters
    public int programSeason = -1;
    /**
     * Zero means no lower bound; getQueryPairs sends the timestamp only when it is positive.
     */
    public long minimumTimestamp = 0;

    /**
     * A null category or channel still gets a pair in getQueryPairs, carrying a null value.
     */
    public @Nullable String category;
    public @Nullable String channel;
    /**
     * A null array means the key is left out of the query; parseParams replaces an array only when
     * at least one matching pair is present.
     */
    public @Nullable String[] personIds = null;
    public @Nullable String[] programIds = null;
    public @Nullable String[] tags = null;
    public @Nullable String[] properties = null;
    public @Nullable String[] episodeIds = null;
    
    public ArticleRequest() {
    }

    /**
     * Field initialisers run before the body, so every field starts at its default before parse
     * runs.
     */
    public ArticleRequest(@NonNull String raw) {
        parse(raw);
    }

    @Override
    protected void parseParams(@NonNull List<? extends Pair<String, String>> pairs) {
        // Values for array keys are gathered here first because each occurrence arrives as its own
        // pair; for example programId[]=a and programId[]=b give programIds {"a","b"}.
        List<String> programIdList = new ArrayList<>();
        List<String> personIdList = new ArrayList<>();
        List<String> tagList = new ArrayList<>();
        List<String> propertyList = new ArrayList<>();
        List<String> episodeIdList = new ArrayList<>();

        // Keys that match no case fall through the switch and are ignored; a repeated
        // single-valued key keeps its last value.
        for (Pair<String, String> pair : pairs) {
            switch (pair.first) {
                case TYPE: {
                    // parseInt and parseLong throw NumberFormatException on a non-numeric value,
                    // which ends the loop with the later pairs unread.
                    type = Integer.parseInt(pair.second);
                    break;
                }
                case VIDEO_ONLY: {
                    // Boolean.parseBoolean gives true only for "true" in any letter case, so any
                    // other value, including null, sets the flag to false.
                    videoOnly = Boolean.parseBoolean(pair.second);
                    break;
                }
                case PROMOTED_ONLY: {
                    promotedOnly = Boolean.parseBoolean(pair.second);
                    break;
                }
                case PROGRAM_SEASON: {
                    programSeason = Integer.parseInt(pair.second);
                    break;
                }
                case PROGRAM_ID: {
                    programIdList.add(pair.second);
                    break;
                }
                case PERSON_ID: {
                    personIdList.add(pair.second);
                    break;
                }
                case TAG: {
                    tagList.add(pair.second);
                    break;
                }
                case PROPERTY: {
                    propertyList.add(pair.second);
                    break;
                }
                case CATEGORY: {
                    category = pair.second;
                    break;
                }
                case CHANNEL: {
                    channel = pair.second;
                    break;
                }
                case EPISODE_ID: {
                    episodeIdList.add(pair.second);
                    break;
                }
                case MIN_TIMESTAMP: {
                    minimumTimestamp = Long.parseLong(pair.second);
                    break;
                }
            }
        }
        
        // An empty list leaves the field as it was, null by default, instead of setting an empty
        // array.
        if (programIdList.size() != 0) {
            programIds = programIdList.toArray(new String[programIdList.size()]);
        }
        if (personIdList.size() != 0) {
            personIds = personIdList.toArray(new String[personIdList.size()]);
        }
        if (tagList.size() != 0) {
            tags = tagList.toArray(new String[tagList.size()]);
        }
        if (propertyList.size() != 0) {
            properties = propertyList.toArray(new String[propertyList.size()]);
        }
        if (episodeIdList.size() != 0) {
            episodeIds = episodeIdList.toArray(new String[episodeIdList.size()]);
        }
    }

    @NonNull
    @Override
    protected List<Pair<String, Object>> getQueryPairs() {
        // The first five pairs are always emitted; a default request yields type=7,
        // videoOnly=true, promoted=false and null-valued category and channel pairs.
        List<Pair<String, Object>> result = new ArrayList<>();

        result.add(new Pair<String, Object>(TYPE, type));
        result.add(new Pair<String, Object>(VIDEO_ONLY, videoOnly));
        result.add(new Pair<String, Object>(PROMOTED_ONLY, promotedOnly));
        result.add(new Pair<String, Object>(CATEGORY, category));
        result.add(new Pair<String, Object>(CHANNEL, channel));


        // -1 stands for no season, so the key is omitted.
        if (programSeason != -1) {
            result.add(new Pair<String, Object>(PROGRAM_SEASON, programSeason));
        }
        if (programIds != null) {
            // Each element becomes its own pair under the same "[]" key, matching how parseParams
            // collects repeated keys back into a list.
            for (String programId : programIds) {
                result.add(new Pair<String, Object>(PROGRAM_ID, programId));
            }
        }
        if (personIds != null) {
            for (String personId : personIds) {
                result.add(new Pair<String, Object>(PERSON_ID, personId));
            }
        }
        if (tags != null) {
            for (String tag : tags) {
                result.add(new Pair<String, Object>(TAG, tag));
            }
        }
        if (properties != null) {
            for (String property : properties) {
                result.add(new Pair<String, Object>(PROPERTY, property));
            }
        }
        if (episodeIds != null) {
            for (String episodeId : episodeIds) {
                result.add(new Pair<String, Object>(EPISODE_ID, episodeId));
            }
        }
        // A zero or negative timestamp is omitted.
        if (minimumTimestamp > 0) {
            result.add(new Pair<String, Object>(MIN_TIMESTAMP, minimumTimestamp));
        }

        return result;
    }
}
