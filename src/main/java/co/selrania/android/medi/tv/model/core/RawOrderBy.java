/*
 * Wraps a ready-made SQL ordering fragment as an OrderBy; toString returns the string exactly as
 * given, so the caller supplies the whole text.
 */
package co.selrania.android.medi.tv.model.core;

import android.support.annotation.NonNull;

import co.selrania.android.orm.util.OrderBy;

public class RawOrderBy extends OrderBy {

    @NonNull
    private final String mSql;

    public static RawOrderBy create(@NonNull String sql) {
        return new RawOrderBy(sql);
    }

    private RawOrderBy(@NonNull String sql) {
        super(null, null);
        mSql = sql;
    }

    @Override
    public String toString() {
        return mSql;
    }
}
