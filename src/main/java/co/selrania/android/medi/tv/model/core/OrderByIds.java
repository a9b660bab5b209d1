package co.selrania.android.medi.tv.model.core;

import android.support.annotation.NonNull;

import co.selrania.android.orm.util.OrderBy;

import java.util.List;

/**
 * Orders the given list of ids to equal the given order.
 * - Will only work for string columns
 */
public class OrderByIds extends OrderBy {
    private final List<String> mIds;

    public static OrderByIds create(@NonNull List<String> ids) {
        return new OrderByIds(ids);
    }

    private OrderByIds(@NonNull List<String> ids) {
        super(null, null);
        mIds = ids;
    }

    /**
     * Ranks rows by their position in the id list, starting at 1. For example, ["a","b"] gives "
     * CASE WHEN _id = 'a' THEN 1 WHEN _id = 'b' THEN 2 END". Ids not in the list get NULL.
     */
    @Override
    public String toString() {
        String sql = " CASE";

        int i=0;
        for (String id : mIds) {
            // escape quotes so the id stays a single SQL string literal
            String escapedId = id == null ? null : id.replace("'", "''");
            sql += " WHEN _id = '" + escapedId + "' THEN " + (++i);
        }

        sql += " END";

        return sql;
    }
}
