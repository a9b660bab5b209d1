package co.selrania.android.orm.base;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.Nullable;

import co.selrania.android.orm.query.BuilderQuery;
import co.selrania.android.orm.query.Query;
import co.selrania.android.orm.query.filter.EqualsFilter;
import co.selrania.android.orm.query.filter.IFilter;
import co.selrania.android.orm.util.BatchJob;
import co.selrania.android.orm.util.OrderBy;

import java.lang.reflect.ParameterizedType;
import java.util.List;
import java.util.Vector;

/**
 * Reads and writes the entity T, the type argument of the subclass's BaseRepository<T>. Rows are
 * looked up by their _id; every row becomes an entity through getObjectFromCursor. Errors of
 * add, addOrUpdate, addOrReplace and update go to the manager's logger and are not thrown.
 */
public class BaseRepository<T extends BaseEntity> {
    protected final BaseDatabaseManager mDatabaseManager;
    protected EntitySpec mEntitySpec;

    public BaseRepository(BaseDatabaseManager databaseManager) {
        mDatabaseManager = databaseManager;
        Class<?> entityClass = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        mEntitySpec = databaseManager.getEntitySpec(entityClass);
    }

    public BuilderQuery<T> select() {
        return new BuilderQuery<>(mDatabaseManager.getDatabase(), this, mEntitySpec.name, BuilderQuery.SELECT);
    }

    @Nullable
    public T select(String id) {
        return findById(id);
    }

    @Nullable
    public T findById(String id) {
        return select().where(new EqualsFilter(EntitySpec.KEY, id)).first();
    }

    public Vector<T> findAll(OrderBy... orderBys) {
        return select().orderBy(orderBys).all();
    }

    public Vector<T> findByFilter(IFilter filter, OrderBy... orderBys) {
        return select().where(filter).orderBy(orderBys).all();
    }

    public BuilderQuery<T> delete() {
        return new BuilderQuery<>(mDatabaseManager.getDatabase(), this, mEntitySpec.name, BuilderQuery.DELETE);
    }

    public BuilderQuery<T> update() {
        return new BuilderQuery<>(mDatabaseManager.getDatabase(), this, mEntitySpec.name, BuilderQuery.UPDATE);
    }

    /**
     * Inserts the entity; an entity with a generated key gets the new key.
     */
    public void add(T entity) {
        insert(entity, "INSERT");
    }

    /**
     * Inserts the entity, replacing the row with the same _id.
     */
    public void addOrReplace(T entity) {
        insert(entity, "INSERT OR REPLACE");
    }

    /**
     * Updates the row with the entity's _id, or inserts the entity when there is none (or when
     * its generated key is not set yet).
     */
    public void addOrUpdate(T entity) {
        if (mEntitySpec.isKeyUnset(entity) || updateRow(entity) == 0) {
            add(entity);
        }
    }

    /**
     * Updates the row with the entity's _id.
     */
    public void update(T entity) {
        updateRow(entity);
    }

    public void deleteById(String id) {
        delete().where(new EqualsFilter(EntitySpec.KEY, id)).run();
    }

    public void deleteAll() {
        delete().run();
    }

    public void deleteByFilter(IFilter filter) {
        delete().where(filter).run();
    }

    /**
     * The entity of the cursor's current row; on a cursor not moved yet, of its first row. Null
     * when there is no row.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public T getObjectFromCursor(Cursor cursor) {
        if ((cursor.isBeforeFirst() && !cursor.moveToFirst()) || cursor.isAfterLast()) {
            return null;
        }
        return (T) mEntitySpec.read(cursor, mDatabaseManager);
    }

    /**
     * Every row from the first, in order. The cursor stays open.
     */
    public Vector<T> getObjectListFromCursor(Cursor cursor) {
        return getObjectListFromCursor(cursor, false);
    }

    public Vector<T> getObjectListFromCursor(Cursor cursor, boolean closeCursor) {
        Vector<T> items = new Vector<>();
        if (cursor.moveToFirst()) {
            do {
                items.add(getObjectFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        if (closeCursor) {
            cursor.close();
        }
        return items;
    }

    protected Query<T> query(String sql, String... args) {
        return new Query<>(mDatabaseManager.getDatabase(), sql, args);
    }

    protected Cursor cursorSelect(String sql, String... args) {
        return mDatabaseManager.getDatabase().rawQuery(sql, args);
    }

    public BatchJob<T> createBatchJob(int mode, boolean transactional) {
        return createBatchJob(mode, 0, transactional);
    }

    public BatchJob<T> createBatchJob(int mode, int size, boolean transactional) {
        return new BatchJob<>(mDatabaseManager, this, mode, size, transactional);
    }

    private void insert(T entity, String verb) {
        boolean generate = mEntitySpec.isKeyUnset(entity);
        List<EntitySpec.ColumnSpec> columns = mEntitySpec.writeColumns(!generate);
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (EntitySpec.ColumnSpec column : columns) {
            names.append(names.length() == 0 ? "\"" : ", \"").append(column.name).append("\"");
            marks.append(marks.length() == 0 ? "?" : ", ?");
        }
        String sql = verb + " INTO \"" + mEntitySpec.name + "\" (" + names + ") VALUES (" + marks + ")";
        try {
            long rowId = execute(sql, columns, entity, false);
            if (generate) {
                mEntitySpec.setKey(entity, rowId);
            }
        } catch (SQLException e) {
            mDatabaseManager.log(e);
        }
    }

    /**
     * The number of rows updated.
     */
    private int updateRow(T entity) {
        List<EntitySpec.ColumnSpec> columns = mEntitySpec.writeColumns(false);
        StringBuilder sql = new StringBuilder("UPDATE \"").append(mEntitySpec.name).append("\" SET ");
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i == 0 ? "\"" : ", \"").append(columns.get(i).name).append("\" = ?");
        }
        sql.append(" WHERE ").append(EntitySpec.KEY).append(" = ?");
        columns.add(mEntitySpec.key);
        try {
            return (int) execute(sql.toString(), columns, entity, true);
        } catch (SQLException e) {
            mDatabaseManager.log(e);
            return 0;
        }
    }

    private long execute(String sql, List<EntitySpec.ColumnSpec> columns, T entity, boolean updateDelete) {
        SQLiteStatement statement = mDatabaseManager.getDatabase().compileStatement(sql);
        try {
            mEntitySpec.bind(statement, columns, entity);
            return updateDelete ? statement.executeUpdateDelete() : statement.executeInsert();
        } finally {
            statement.close();
        }
    }
}
