package co.selrania.android.orm.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.logging.Logger;
import co.selrania.android.orm.serializer.core.SerializableTextFieldType;
import co.selrania.android.orm.type.ImageSetSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One SQLite database and the repositories of the entities stored in it. There is no schema list:
 * an entity's table is created (and missing columns are added) when its repository is first
 * asked for.
 */
public class BaseDatabaseManager {
    private static final String TAG = "ORM";

    private final SQLiteDatabase mDatabase;
    private final List<SerializableTextFieldType<?>> mSerializers = new ArrayList<>();
    private final Map<Class<?>, EntitySpec> mSpecs = new HashMap<>();
    private final Map<Class<?>, BaseRepository<?>> mRepositories = new HashMap<>();
    private Logger mLogger;

    BaseDatabaseManager(SQLiteDatabase database) {
        mDatabase = database;
        mSerializers.add(new ImageSetSerializer());
    }

    /**
     * The one connection that every repository of this manager writes through, so transactions
     * begun on it cover the repositories' writes.
     */
    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    /**
     * The repository named by the entity's @Entity, built once through its
     * (BaseDatabaseManager) constructor. A repository may ask for others while it is built.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T extends BaseEntity> BaseRepository<T> getRepository(Class<T> entityClass) {
        BaseRepository<?> repository = mRepositories.get(entityClass);
        if (repository == null) {
            Entity entity = entityClass.getAnnotation(Entity.class);
            if (entity == null) {
                throw new IllegalArgumentException(entityClass.getName() + " has no @Entity");
            }
            try {
                repository = entity.repositoryClass().getConstructor(BaseDatabaseManager.class).newInstance(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot build " + entity.repositoryClass().getName(), e);
            }
            mRepositories.put(entityClass, repository);
        }
        return (BaseRepository<T>) repository;
    }

    /**
     * Serializers are asked in the order they were added, after the ORM's own ImageSet one. Add
     * them before the first repository whose entity uses them.
     */
    public synchronized void addSerializableFieldType(SerializableTextFieldType<?> serializer) {
        mSerializers.add(serializer);
    }

    /**
     * Without a logger, write errors go to logcat.
     */
    public void setLogger(Logger logger) {
        mLogger = logger;
    }

    synchronized SerializableTextFieldType<?> findSerializer(Class<?> type) {
        for (SerializableTextFieldType<?> serializer : mSerializers) {
            if (serializer.canSerialize(type)) {
                return serializer;
            }
        }
        return null;
    }

    /**
     * The entity's table spec; the first call creates the table, or adds the columns it lacks.
     */
    synchronized EntitySpec getEntitySpec(Class<?> entityClass) {
        EntitySpec spec = mSpecs.get(entityClass);
        if (spec == null) {
            spec = new EntitySpec(entityClass, this);
            mDatabase.execSQL(spec.createTableSql());
            Set<String> existing = new HashSet<>();
            Cursor cursor = mDatabase.rawQuery("PRAGMA table_info(\"" + spec.name + "\")", null);
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(cursor.getColumnIndex("name")));
            }
            cursor.close();
            for (EntitySpec.ColumnSpec column : spec.columns.values()) {
                if (!existing.contains(column.name)) {
                    mDatabase.execSQL("ALTER TABLE \"" + spec.name + "\" ADD COLUMN " + spec.columnSql(column));
                }
            }
            mSpecs.put(entityClass, spec);
        }
        return spec;
    }

    void log(Throwable throwable) {
        if (mLogger != null) {
            mLogger.onLogMessage(String.valueOf(throwable.getMessage()));
            mLogger.onLogThrowable(throwable);
        } else {
            Log.e(TAG, "Write failed", throwable);
        }
    }
}
