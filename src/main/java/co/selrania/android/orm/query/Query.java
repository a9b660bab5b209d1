package co.selrania.android.orm.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * SQL given by a repository, with its arguments bound to the ? in order.
 */
public class Query<T> {
    private final SQLiteDatabase mDatabase;
    private final String mSql;
    private final String[] mArgs;

    public Query(SQLiteDatabase database, String sql, String[] args) {
        mDatabase = database;
        mSql = sql;
        mArgs = args;
    }

    public Cursor cursor() {
        return mDatabase.rawQuery(mSql, mArgs);
    }
}
