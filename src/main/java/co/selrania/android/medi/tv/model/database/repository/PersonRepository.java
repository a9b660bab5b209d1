/*
 * Builds person queries from a PersonRequest. createFilter turns each non-empty field of the
 * request into one filter and joins them with AND. The tag and type filters each OR together one
 * containment test per value. getItems runs that filter with the request's optional limit and
 * ordering and returns a raw Cursor, while getProgramPersons returns entities for a single program
 * id, or every row when the id is null.
 */
package co.selrania.android.medi.tv.model.database.repository;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import co.selrania.android.medi.tv.model.database.entity.Person;
import co.selrania.android.medi.tv.model.persons.PersonRequest;
import co.selrania.android.orm.base.BaseDatabaseManager;
import co.selrania.android.orm.base.BaseRepository;
import co.selrania.android.orm.query.BuilderQuery;
import co.selrania.android.orm.query.filter.AndFilter;
import co.selrania.android.orm.query.filter.ContainsFilter;
import co.selrania.android.orm.query.filter.EqualsFilter;
import co.selrania.android.orm.query.filter.IFilter;
import co.selrania.android.orm.query.filter.InFilter;
import co.selrania.android.orm.query.filter.OrFilter;

import java.util.ArrayList;
import java.util.List;

public class PersonRepository extends BaseRepository<Person> {


    public PersonRepository(BaseDatabaseManager databaseManager)
    {
        super(databaseManager);
    }

    /**
     * A limit of zero or less adds no limit clause, and a null or empty orderBys array leaves the
     * query unordered, so a default PersonRequest selects every row the filter matches.
     */
    @NonNull
    public Cursor getItems(@NonNull PersonRequest personRequest)
    {
        IFilter filter = createFilter(personRequest);

        BuilderQuery<Person> query = select().where(filter);

        if(personRequest.limit > 0) {
            query.limit(personRequest.limit);
        }

        if(personRequest.orderBys != null && personRequest.orderBys.length > 0) {
            query.orderBy(personRequest.orderBys);
        }


        return query.cursor();
    }

    @VisibleForTesting
    @NonNull
    public IFilter createFilter(PersonRequest request)
    {
        // Null and empty values are both skipped, so only the fields actually set narrow the
        // result; for example ids plus tags gives AND(IN _id, OR(tag tests)). With nothing set,
        // AndFilter receives an empty array.
        List<IFilter> filters = new ArrayList<>();

        if(request.searchQuery != null && request.searchQuery.length() > 0) {
            filters.add(newSearchFilter(request.searchQuery));
        }

        if(request.ids != null && request.ids.length > 0){
            filters.add(newIdsFilter(request.ids));
        }

        if(request.programIds != null && request.programIds.length > 0){
            filters.add(newProgramIdsFilter(request));
        }

        if(request.tags != null && request.tags.length > 0){
            filters.add(newTagsFilter(request));
        }

        if(request.types != null && request.types.length > 0){
            filters.add(newTypesFilter(request));
        }


        return new AndFilter(filters.toArray(new IFilter[filters.size()]));
    }

    @VisibleForTesting
    @NonNull
    public IFilter newSearchFilter(@NonNull String query)
    {
        // The title column is lowercased in the SQL expression, while the query text is passed as
        // given.
        return new ContainsFilter("LOWER(title)", query);
    }

    @VisibleForTesting
    @NonNull
    public IFilter newIdsFilter(@NonNull String[] ids)
    {
        return new InFilter("_id", ids);
    }

    @NonNull
    @VisibleForTesting
    public IFilter newProgramIdsFilter(@NonNull PersonRequest request) {
        return new InFilter("programId", request.programIds);
    }


    @NonNull
    @VisibleForTesting
    public IFilter newTagsFilter(@NonNull PersonRequest request)
    {
        List<IFilter> filters = new ArrayList<IFilter>();

        // Each tag is wrapped in double quotes, so the quote marks must appear around it in the
        // column text; a column holding "news" matches tag news but not tag new.
        for(String tag : request.tags)
        {
            filters.add(new ContainsFilter("tags", "\"" + tag + "\""));
        }


        return new OrFilter(filters.toArray(new IFilter[filters.size()]));
    }

    @NonNull
    @VisibleForTesting
    public IFilter newTypesFilter(@NonNull PersonRequest request)
    {
        List<IFilter> filters = new ArrayList<IFilter>();

        for(String type : request.types)
        {
            // Same quoted containment test as the tag filter, applied to the type column.
            filters.add(new ContainsFilter("type", "\"" + type + "\""));
        }


        return new OrFilter(filters.toArray(new IFilter[filters.size()]));
    }

    public List<Person> getProgramPersons(@Nullable String programId) {
        // A null id means no filter, so every person is returned rather than none.
        if(programId == null) {
            return select().all();
        }
        return select().where(new EqualsFilter("programId", programId)).all();
    }

}
