package co.selrania.android.orm.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrania.android.orm.base.BaseEntity;
import co.selrania.android.orm.base.BaseRepository;
import co.selrania.android.orm.query.filter.IFilter;
import co.selrania.android.orm.util.OrderBy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * A SELECT, DELETE or UPDATE on one table, built step by step. Each step changes this query and
 * returns it. Values (of filters and set) are bound as parameters; ORDER BY terms are written as
 * their toString().
 */
public class BuilderQuery<T extends BaseEntity> {
    public static final int SELECT = 0;
    public static final int DELETE = 1;
    public static final int UPDATE = 2;

    private final SQLiteDatabase mDatabase;
    private final BaseRepository<T> mRepository;
    private final String mTable;
    private final int mType;
    private IFilter mFilter;
    private OrderBy[] mOrderBys;
    private int mLimit = -1;
    private final List<String> mSetColumns = new ArrayList<>();
    private final List<String> mSetValues = new ArrayList<>();

    public BuilderQuery(SQLiteDatabase database, BaseRepository<T> repository, String table, int type) {
        mDatabase = database;
        mRepository = repository;
        mTable = table;
        mType = type;
    }

    /**
     * A null filter, or one with an empty selection, means all rows.
     */
    public BuilderQuery<T> where(IFilter filter) {
        mFilter = filter;
        return this;
    }

    /**
     * Replaces any earlier order.
     */
    public BuilderQuery<T> orderBy(OrderBy... orderBys) {
        mOrderBys = orderBys;
        return this;
    }

    public BuilderQuery<T> limit(int limit) {
        mLimit = limit;
        return this;
    }

    /**
     * For an update: sets column to value in every matching row.
     */
    public BuilderQuery<T> set(String column, String value) {
        mSetColumns.add(column);
        mSetValues.add(value);
        return this;
    }

    /**
     * The matching rows, each read through the repository's getObjectFromCursor. On a delete or
     * update, runs it and returns an empty list.
     */
    public Vector<T> all() {
        if (mType != SELECT) {
            run();
            return new Vector<>();
        }
        return mRepository.getObjectListFromCursor(cursor(), true);
    }

    /**
     * The first matching row, or null.
     */
    public T first() {
        limit(1);
        Vector<T> items = all();
        return items.isEmpty() ? null : items.get(0);
    }

    public Cursor cursor() {
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(mTable).append("\"");
        List<String> args = new ArrayList<>();
        appendWhere(sql, args);
        if (mOrderBys != null && mOrderBys.length > 0) {
            sql.append(" ORDER BY ");
            for (int i = 0; i < mOrderBys.length; i++) {
                sql.append(i == 0 ? "" : ", ").append(mOrderBys[i].toString());
            }
        }
        if (mLimit > 0) {
            sql.append(" LIMIT ?");
            args.add(String.valueOf(mLimit));
        }
        return mDatabase.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
    }

    /**
     * Runs a delete or an update.
     */
    public void run() {
        StringBuilder sql = new StringBuilder();
        List<String> args = new ArrayList<>();
        if (mType == DELETE) {
            sql.append("DELETE FROM \"").append(mTable).append("\"");
        } else if (mType == UPDATE) {
            sql.append("UPDATE \"").append(mTable).append("\" SET ");
            for (int i = 0; i < mSetColumns.size(); i++) {
                sql.append(i == 0 ? "\"" : ", \"").append(mSetColumns.get(i)).append("\" = ?");
            }
            args.addAll(mSetValues);
        } else {
            throw new IllegalStateException("run() is for delete and update queries");
        }
        appendWhere(sql, args);
        mDatabase.execSQL(sql.toString(), args.toArray());
    }

    private void appendWhere(StringBuilder sql, List<String> args) {
        if (mFilter != null && mFilter.getSelectionString().length() > 0) {
            sql.append(" WHERE ").append(mFilter.getSelectionString());
            args.addAll(Arrays.asList(mFilter.getValues()));
        }
    }
}
