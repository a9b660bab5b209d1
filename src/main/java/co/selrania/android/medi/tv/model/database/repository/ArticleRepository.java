/*
 * Reads Article rows for lists and single lookups. getItems is the main path: handleExceptions
 * sends history and bookmark request types to fixed raw SQL, and every other request gets an AND
 * of the optional clauses that createFilter builds from the new...Filter helpers. That query is
 * sorted by the rule createOrderBy picks and runs through the query builder inherited from
 * BaseRepository. The raw SQL methods bind values to ? placeholders and add LIMIT unless the limit
 * is -1; two of them bind an id list twice through duplicateArgs to keep the given id order.
 * findIndexInCursor maps an article id to its row position in a returned cursor.
 */
package co.selrania.android.medi.tv.model.database.repository;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import co.selrania.android.medi.tv.model.article.ArticleRequest;
import co.selrania.android.medi.tv.model.core.OrderByIds;
import co.selrania.android.medi.tv.model.core.RawOrderBy;
import co.selrania.android.medi.tv.model.database.entity.Article;
import co.selrania.android.medi.tv.model.database.entity.Favorite;
import co.selrania.android.medi.tv.model.database.entity.HistoryItem;
import co.selrania.android.medi.tv.model.database.entity.Program;
import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;
import co.selrania.android.orm.query.BuilderQuery;
import co.selrania.android.orm.query.Query;
import co.selrania.android.orm.query.filter.AndFilter;
import co.selrania.android.orm.query.filter.ContainsFilter;
import co.selrania.android.orm.query.filter.EqualsFilter;
import co.selrania.android.orm.query.filter.HigherThanFilter;
import co.selrania.android.orm.query.filter.IFilter;
import co.selrania.android.orm.query.filter.InFilter;
import co.selrania.android.orm.query.filter.LowerThanFilter;
import co.selrania.android.orm.query.filter.NotEqualsFilter;
import co.selrania.android.orm.query.filter.OrFilter;
import co.selrania.android.orm.util.Order;
import co.selrania.android.orm.util.OrderBy;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;
import co.selrania.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

public class ArticleRepository extends BaseRepository<Article> {

    public ArticleRepository(BaseDatabaseManager databaseManager) {
        super(databaseManager);
    }

    /**
     * History and bookmark types skip the filter and order logic entirely and use their own SQL;
     * any other type gets every clause from createFilter ANDed and the sort from createOrderBy.
     */
    @NonNull
    public Cursor getItems(@NonNull ArticleRequest request) {
        // Handle bookmark/history first
        Cursor cursor = handleExceptions(request);
        if (cursor != null) {
            return cursor;
        }

        IFilter andFilter = createFilter(request);
        OrderBy[] orderBys = createOrderBy(request);

        BuilderQuery<Article> query = select().where(andFilter).orderBy(orderBys);
        // A limit of zero or below adds no LIMIT clause here.
        if (request.limit > 0) {
            query.limit(request.limit);
        }

        return query.cursor();
    }

    /**
     * A request field adds a clause only when it is set, so null or empty arrays and strings,
     * false flags, a negative programSeason and a non-positive minimumTimestamp add nothing. The
     * clauses are ANDed, while each multi-value clause (ids, types, programs, persons, tags,
     * properties, episodes) matches any one of its values.
     */
    @NonNull
    @VisibleForTesting
    public IFilter createFilter(@NonNull ArticleRequest request) {
        List<IFilter> filters = new ArrayList<>();

        // Default filters
        if (!request.includeHidden) {
            filters.add(newNotHiddenFilter());
        }

        // Search
        if (request.searchQuery != null && request.searchQuery.length() > 0) {
            filters.add(newSearchFilter(request.searchQuery));
        }

        // Ids
        if (request.ids != null && request.ids.length > 0) {
            filters.add(newIdsFilter(request.ids));
        }

        // Video only filter
        if (request.videoOnly) {
            filters.add(newVideoOnlyFilter());
        }

        // Promoted filter
        if (request.promotedOnly) {
            filters.add(newPromotedOnlyFilter());
        }

        // Category filter
        if (request.category != null && request.category.length() > 0) {
            filters.add(newCategoryFilter(request.category));
        }

        IFilter typeFilter = newTypeFilter(request);
        if (typeFilter != null) {
            filters.add(typeFilter);
        }

        if (request.programIds != null && request.programIds.length > 0) {
            filters.add(newProgramIdsFilter(request));
        }

        if (request.personIds != null && request.personIds.length > 0) {
            filters.add(newPersonidsFilter(request));
        }

        if (request.tags != null && request.tags.length > 0) {
            filters.add(newTagsFilter(request));
        }

        if (request.properties != null && request.properties.length > 0) {
            filters.add(newPropertiesFilter(request));
        }

        if (request.episodeIds != null && request.episodeIds.length > 0) {
            filters.add(newEpisodeIdsFilter(request));
        }

        // Season 0 is a real filter value; only a negative season turns this clause off.
        if (request.programSeason >= 0) {
            filters.add(newProgramSeasonFilter(request.programSeason));
        }

        // The match is strict: created_timestamp must be greater than the value, not equal to it.
        if (request.minimumTimestamp > 0) {
            filters.add(newMinumumTimestampFilter(request.minimumTimestamp));
        }

        if (request.channel != null && request.channel.length() > 0) {
            filters.add(newChannelFilter(request.channel));
        }

        return new AndFilter(filters.toArray(new IFilter[filters.size()]));
    }

    @NonNull
    @VisibleForTesting
    public IFilter newNotHiddenFilter() {
        return new EqualsFilter("hidden", "0");
    }

    @NonNull
    @VisibleForTesting
    public IFilter newSearchFilter(@NonNull String searchQuery) {
        // A row matches when the query occurs in any one of title, text or teaser; only the column
        // side is lowered, and the query string is used as given.
        return new OrFilter(new ContainsFilter("LOWER(title)", searchQuery),
                new ContainsFilter("LOWER(text)", searchQuery),
                new ContainsFilter("LOWER(teaser)", searchQuery));
    }

    /**
     * Type is a bit mask: each set bit adds one source condition, and the conditions are ORed, so
     * SHORTFORM | NEWS gives source = shortform OR source = news. ALL returns null, so
     * createFilter adds no type clause.
     */
    @VisibleForTesting
    @Nullable
    public IFilter newTypeFilter(@NonNull ArticleRequest request) {
        List<IFilter> filters = new ArrayList<>();

        if (request.type == ArticleRequest.Type.ALL) {
            // Every type, so no filter
            return null;
        }

        if ((request.type & ArticleRequest.Type.SHORTFORM) != 0) {
            filters.add(new EqualsFilter("source", String.valueOf(Article.ArticleSource.VTM_SHORTFORM)));
        }

        if ((request.type & ArticleRequest.Type.LONGFORM) != 0) {
            // Only longforms whose publication has already begun
            EqualsFilter longformFilter = new EqualsFilter("source", String.valueOf(Article.ArticleSource.VTM_LONGFORM));
            // publicationBegin_timestamp is held in seconds, hence the millisecond clock divided
            // by 1000; now is fixed when the filter is built.
            LowerThanFilter publishedFilter = new LowerThanFilter("publicationBegin_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            AndFilter publishedLongformFilter = new AndFilter(longformFilter, publishedFilter);

            filters.add(publishedLongformFilter);
        }

        if ((request.type & ArticleRequest.Type.NEWS) != 0) {
            filters.add(new EqualsFilter("source", String.valueOf(Article.ArticleSource.VTM_NIEUWS)));
        }

        if ((request.type & ArticleRequest.Type.EXCLUSIVE) != 0) {
            filters.add(new EqualsFilter("source", String.valueOf(Article.ArticleSource.VTM_SHORTFORM_EXCLUSIVE)));
        }

        return new OrFilter(filters.toArray(new IFilter[filters.size()]));
    }

    @NonNull
    @VisibleForTesting
    public IFilter newIdsFilter(@NonNull String[] ids) {
        return new InFilter("_id", ids);
    }

    @NonNull
    @VisibleForTesting
    public IFilter newVideoOnlyFilter() {
        // A row is kept if its source is none of shortform, exclusive shortform and news, or if
        // video_url_default is not empty. A news article with a video URL passes; one without it
        // does not.
        IFilter filter = new AndFilter(new NotEqualsFilter("source", String.valueOf(Article.ArticleSource.VTM_SHORTFORM)), new NotEqualsFilter("source", String.valueOf(Article.ArticleSource.VTM_SHORTFORM_EXCLUSIVE)), new NotEqualsFilter("source", String.valueOf(Article.ArticleSource.VTM_NIEUWS)));

        IFilter hasVideoFilter = new NotEqualsFilter("video_url_default", "");

        return new OrFilter(filter, hasVideoFilter);
    }

    @NonNull
    @VisibleForTesting
    public IFilter newPromotedOnlyFilter() {
        return new EqualsFilter("promoted", "1");
    }

    @NonNull
    @VisibleForTesting
    public IFilter newProgramIdsFilter(@NonNull ArticleRequest request) {
        return new InFilter("program_id", request.programIds);
    }

    @NonNull
    @VisibleForTesting
    public IFilter newEpisodeIdsFilter(@NonNull ArticleRequest request) {
        return new InFilter("episodeId", request.episodeIds);
    }

    /**
     * There is one ContainsFilter per person id, and they are ORed. The id is wrapped in double
     * quotes, so the persons text must hold it with a quote on each side, and 12 does not match
     * inside 123.
     */
    @NonNull
    @VisibleForTesting
    public IFilter newPersonidsFilter(@NonNull ArticleRequest request) {
        List<IFilter> filters = new ArrayList<>();

        for (String personId : request.personIds) {
            filters.add(new ContainsFilter("persons", "\"" + personId + "\""));
        }

        return new OrFilter(filters.toArray(new IFilter[filters.size()]));
    }

    @NonNull
    @VisibleForTesting
    public IFilter newTagsFilter(@NonNull ArticleRequest request) {
        List<IFilter> filters = new ArrayList<>();

        for (String tag : request.tags) {
            // Both sides are lowered, with Locale.ENGLISH so the case folding does not depend on
            // the device locale.
            filters.add(new ContainsFilter("LOWER(tags)", "" + tag.toLowerCase(Locale.ENGLISH)));
        }

        return new OrFilter(filters.toArray(new IFilter[filters.size()]));
    }

    @NonNull
    @VisibleForTesting
    public IFilter newPropertiesFilter(@NonNull ArticleRequest request) {
        List<IFilter> filters = new ArrayList<>();

        for (String property : request.properties) {
            // Each property uses the same quoting as the person ids.
            filters.add(new ContainsFilter("properties", "\"" + property + "\""));
        }

        return new OrFilter(filters.toArray(new IFilter[filters.size()]));
    }

    @NonNull
    @VisibleForTesting
    public IFilter newProgramSeasonFilter(int season) {
        return new EqualsFilter("season", String.valueOf(season));
    }

    @NonNull
    @VisibleForTesting
    public IFilter newMinumumTimestampFilter(long minumumTimestamp) {
        return new HigherThanFilter("created_timestamp", String.valueOf(minumumTimestamp));
    }

    @NonNull
    @VisibleForTesting
    public IFilter newCategoryFilter(String category) {
        return new EqualsFilter("category", category);
    }

    @NonNull
    private IFilter newChannelFilter(@NonNull String channel) {
        return new EqualsFilter("channel", channel);
    }

    /**
     * Takes the first rule that applies: explicit orderBys from the request, then id-list order
     * when more than one id is given, then rules on the exact type value. A combined mask such as
     * LONGFORM | NEWS therefore gets the newest-first default at the end.
     */
    @NonNull
    @VisibleForTesting
    public OrderBy[] createOrderBy(@NonNull ArticleRequest request) {
        OrderBy[] orderBys =  null;

        if (request.orderBys != null && request.orderBys.length > 0) {
            orderBys = request.orderBys;
        } else if (request.ids != null && request.ids.length > 1) {
            orderBys = new OrderBy[]{OrderByIds.create(Arrays.asList(request.ids))};
        } else if (request.type == ArticleRequest.Type.LONGFORM) {
            // Exactly one program is sorted as an episode list (season, episode, airdate, all
            // newest first); several programs are sorted by publication start.
            if (request.programIds != null && request.programIds.length == 1) {
                orderBys = new OrderBy[]{OrderBy.create("season", Order.DESC),
                                         OrderBy.create("episode", Order.DESC),
                                         OrderBy.create("airdate_timestamp", Order.DESC)};
            } else {
                orderBys = new OrderBy[]{OrderBy.create("publicationBegin_timestamp", Order.DESC)};
            }
        } else if (request.type == ArticleRequest.Type.SHORTFORM && request.programIds == null && request.personIds == null) {
            // strftime('%s','now') is the current SQLite time in Unix seconds, and 7*24*60*60 is
            // 604800 s. Rows from the last week sort first, because a true comparison is 1. Among
            // those, rows with promoted = 1 come first, since the recent flag times promoted is 1
            // only for them. Then the newest come first. A promoted item from ten days ago ranks
            // below any item from this week.
            orderBys = new OrderBy[]{
                    RawOrderBy.create("created_timestamp > (strftime('%s','now') - (7*24*60*60)) DESC, (created_timestamp > (strftime('%s','now') - (7*24*60*60))) * promoted DESC, created_timestamp DESC")
            };
        } else if(request.type == ArticleRequest.Type.SHORTFORM || request.type == ArticleRequest.Type.EXCLUSIVE || request.type == (ArticleRequest.Type.SHORTFORM | ArticleRequest.Type.EXCLUSIVE)) {
            orderBys = new OrderBy[]{
                    OrderBy.create("promoted", Order.DESC),
                    OrderBy.create("created_timestamp", Order.DESC)
            };
        } else {
            orderBys = new OrderBy[]{OrderBy.create("created_timestamp", Order.DESC)};
        }

        return orderBys;
    }

    /**
     * Returns null to let getItems build the filtered query. HISTORY must match exactly, but
     * BOOKMARK is tested as a bit. BOOKMARK | SHORTFORM and BOOKMARK | LONGFORM get the
     * favorite-program queries, and any other mask with BOOKMARK, such as BOOKMARK | NEWS, gets
     * the bookmark list. The request limit is passed unchanged, and these queries drop LIMIT only
     * for -1.
     */
    @Nullable
    private Cursor handleExceptions(@NonNull ArticleRequest request) {
        if (request.type == ArticleRequest.Type.HISTORY) {
            return getHistoryCursor(request.limit);
        } else if ((request.type & ArticleRequest.Type.BOOKMARK) != 0) {
            // Support favoriteType
            if (request.type == (ArticleRequest.Type.BOOKMARK | ArticleRequest.Type.SHORTFORM)) {
                return getFavoriteShortformsCursor(request.limit);
            } else if (request.type == (ArticleRequest.Type.BOOKMARK | ArticleRequest.Type.LONGFORM)) {
                return getFavoriteLongformsCursor(request.limit);
            } else {
                return getBookmarkCursor(request.limit);
            }
        }

        return null;
    }

    /**
     * Returns visible articles with source 0 whose ids are in itemIds, in the iteration order of
     * itemIds. The ids are bound twice: first to the IN placeholders, then to the CASE
     * placeholders. For ids a and b the tail is IN (?,?) ORDER BY case Article._id when ? then 0
     * when ? then 1 else 2 end, with arguments a, b, a, b. A null set matches nothing, and -1
     * means no LIMIT.
     */
    @NonNull
    public Query<Article> getMostwatchedQuery(final int limit, @Nullable Set<String> itemIds) {
        String query;
        String[] args = new String[0];
        ServiceProvider.get(LoggingService.class).log(ArticleRepository.this, "Loading mostwatched shortform articles from database");
        if (itemIds != null) {
            List<String> ids = new Vector<>(itemIds);
            List<String> placeholders = new ArrayList<>();
            for (int p = 0; p < ids.size(); p++) {
                placeholders.add("?");
            }
            query = "SELECT Article.* FROM Article WHERE Article.hidden = 0 AND Article.source = 0 AND _id IN (" + TextUtils.join(",", placeholders) + ") ";

            int i = 0;
            StringBuilder newQuery = new StringBuilder(" ORDER BY case Article._id ");
            for (String id: ids) {
                newQuery.append(" when ? then ").append(i);
                ++i;
            }
            query += newQuery.append(" else ").append(i).append(" end").toString();
            args = duplicateArgs(ids.toArray(new String[ids.size()]));
        } else {
            // Make the query return nothing
            query = "SELECT Article.* FROM Article WHERE Article.hidden = 0 AND Article.source = 0";
            // 1=0 is never true, so the cursor is empty but still has the Article columns.
            query += " AND 1=0 ";
        }
        if (limit != -1) {
            query += " LIMIT " + limit;
        }
        return query(query, args);
    }

    @NonNull
    private static String[] duplicateArgs(@NonNull String[] values) {
        String[] args = new String[values.length * 2];
        System.arraycopy(values, 0, args, 0, values.length);
        System.arraycopy(values, 0, args, values.length, values.length);
        return args;
    }

    @NonNull
    public Cursor getFavoriteShortformsCursor(final int limit) {
        return getFavoriteShortformsQuery(limit).cursor();
    }

    /**
     * Returns articles with source 0 or 1 whose program has an active Favorite row, newest created
     * first. The ? is bound to the simple class name of Program, which is the form
     * FavoriteRepository compares objectClass against.
     */
    public Query<Article> getFavoriteShortformsQuery(final int limit) {
        mDatabaseManager.getRepository(Favorite.class);

        final String query = "SELECT Article.* " +
                "FROM Article " +
                "WHERE (Article.source = 0 OR Article.source = 1) " +
                "AND Article.program_id IN (SELECT Favorite.objectId FROM Favorite WHERE Favorite.objectClass = ? AND Favorite.active = 1) " +
                "ORDER BY Article.created_timestamp DESC";

        final String limitQuery;
        if (limit != -1) {
            limitQuery = query + " LIMIT " + limit;
        } else {
            limitQuery = query;
        }

        ServiceProvider.get(LoggingService.class).log(ArticleRepository.this, "Loading favorite shortform articles from database");
        return query(limitQuery, Program.class.getSimpleName());
    }

    @NonNull
    public Cursor getFavoriteLongformsCursor(final int limit) {
        return getFavoriteLongformsQuery(limit).cursor();
    }

    /**
     * Returns source 2 articles of actively favorited programs whose publication start is at or
     * before now, latest airdate first.
     */
    public Query<Article> getFavoriteLongformsQuery(final int limit) {
        mDatabaseManager.getRepository(Favorite.class);

        // The time is in seconds to match publicationBegin_timestamp, and it is written into the
        // SQL text rather than bound.
        long timestamp = System.currentTimeMillis() / 1000;

        final String premiumCondition = " AND Article.publicationBegin_timestamp <= " + timestamp;

        final String query = "SELECT Article.* " +
                "FROM Article " +
                "WHERE Article.source = 2 " +
                "AND Article.program_id IN (SELECT Favorite.objectId FROM Favorite WHERE Favorite.objectClass = ? AND Favorite.active = 1)" + premiumCondition + " " +
                "ORDER BY Article.airdate_timestamp DESC";

        final String limitQuery;
        if (limit != -1) {
            limitQuery = query + " LIMIT " + limit;
        } else {
            limitQuery = query;
        }

        ServiceProvider.get(LoggingService.class).log(ArticleRepository.this, "Loading episodes from database");
        return query(limitQuery, Program.class.getSimpleName());
    }

    /**
     * Returns the visible, already published longform of the program with the highest season, then
     * episode, then airdate, or null when there is none. The order matches the one-program case of
     * createOrderBy.
     */
    @Nullable
    public Article getLatestLongformForProgram(@NonNull String programId) {
        EqualsFilter longformFilter = new EqualsFilter("source", String.valueOf(Article.ArticleSource.VTM_LONGFORM));
        List<IFilter> filters = new Vector<>();
        filters.add(longformFilter);

        LowerThanFilter publishedFilter = new LowerThanFilter("publicationBegin_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        filters.add(publishedFilter);

        EqualsFilter programIdFilter = new EqualsFilter("program_id", programId);
        filters.add(programIdFilter);

        EqualsFilter notHiddenFilter = new EqualsFilter("hidden", "0");
        filters.add(notHiddenFilter);

        AndFilter combineFilter = new AndFilter(filters.toArray(new IFilter[filters.size()]));

        return  select().where(combineFilter).orderBy(OrderBy.create("season", Order.DESC),
                OrderBy.create("episode", Order.DESC),
                OrderBy.create("airdate_timestamp", Order.DESC)).limit(1).first();
    }

    /**
     * Returns the most recently created visible shortform of the program, or null.
     */
    @Nullable
    public Article getLatestShortformForProgram(@NonNull String programId) {
        List<IFilter> filters = new ArrayList<>();
        EqualsFilter shortformFilter = new EqualsFilter("source", String.valueOf(Article.ArticleSource.VTM_SHORTFORM));
        filters.add(shortformFilter);

        EqualsFilter programIdFilter = new EqualsFilter("program_id", programId);
        filters.add(programIdFilter);

        EqualsFilter notHiddenFilter = new EqualsFilter("hidden", "0");
        filters.add(notHiddenFilter);

        AndFilter combineFilter = new AndFilter(filters.toArray(new IFilter[filters.size()]));

        return select().where(combineFilter).orderBy(OrderBy.create("created_timestamp", Order.DESC)).limit(1).first();
    }

    @NonNull
    public Cursor getBookmarkCursor(final int limit) {
        return getBookmarkQuery(limit).cursor();
    }

    /**
     * The b.active = 1 test drops the rows of the LEFT JOIN that have no Favorite match. The
     * result is visible articles with source 2 or 0 and an active Favorite whose objectId is the
     * article id, oldest bookmark first.
     */
    public Query<Article> getBookmarkQuery(final int limit) {
        mDatabaseManager.getRepository(Favorite.class);

        // Get bookmark item
        String query = "SELECT a.* FROM Article a " +
                "LEFT JOIN Favorite b on a._id = b.objectId " +
                "WHERE (a.source = 2 OR a.source = 0) AND b.active = 1 " +
                " AND a.hidden = 0 " +
                "ORDER BY b.timestamp ASC";

        if (limit != -1) {
            query = query + " LIMIT " + limit;
        }

        ServiceProvider.get(LoggingService.class).log(ArticleRepository.this, "Loading bookmarked episodes from database with query: " + query);
        return query(query);
    }

    @NonNull
    public Cursor getHistoryCursor(final int limit) {
        return getHistoryQuery(limit).cursor();
    }

    /**
     * The w.timestamp > 0 test keeps only articles that have a WatchProgress row with a positive
     * timestamp, most recently watched first.
     */
    public Query<Article> getHistoryQuery(final int limit) {
        mDatabaseManager.getRepository(HistoryItem.class);
        String query = "SELECT a.* FROM Article a " +
                "LEFT JOIN WatchProgress w on a._id = w.objectId " +
                "WHERE (w.timestamp > 0) " +
                "AND a.hidden = 0 " +
                "ORDER BY w.timestamp DESC";

        if (limit != -1) {
            query = query + " LIMIT " + limit;
        }

        ServiceProvider.get(LoggingService.class).log(ArticleRepository.this, "Loading history from database");
        return query(query);
    }

    /**
     * Returns the zero-based position of the first row whose _id equals id, or -1 for no match or
     * an empty cursor. The cursor is left on the match, or past the last row when nothing matched,
     * so a caller must move it before reading again.
     */
    public int findIndexInCursor(@NonNull Cursor cursor, @NonNull String id) {
        int index = 0;
        int idIndex = cursor.getColumnIndex("_id");
        if (cursor.moveToFirst()) {
            do {
                String cursorId = cursor.getString(idIndex);
                if (TextUtils.equals(cursorId, id)) {
                    return index;
                }

                index++;
            } while (cursor.moveToNext());
        }

        return -1;
    }

    /**
     * Sorts the InFilter's articles by each id's position in getValues, counting from 1. For
     * values [p, q] the SQL ends ORDER BY CASE _id WHEN ? THEN 1 WHEN ? THEN 2 END, and the
     * arguments are the values twice over, from duplicateArgs.
     */
    public Cursor getOrderedByInFilter(@NonNull InFilter inFilter) {
        String query = "SELECT * FROM Article WHERE " + inFilter.getSelectionString() + " ORDER BY CASE _id";

        String[] articleIds = inFilter.getValues();
        int i = 0;
        for (String id : articleIds) {
            ++i;
            query += " WHEN ? THEN " + i;
        }
        query += " END";

        return cursorSelect(query, duplicateArgs(articleIds));
    }
}
