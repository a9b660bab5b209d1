/*
 * Maps one annotated class to a table. The constructor scans the class's non-static fields once
 * and builds column specs in the order getDeclaredFields returns them. It also finds the key and
 * checks that each many-to-one field names an existing column. createTableSql and columnSql turn
 * these specs into table SQL. writeColumns, bind and toSql turn an entity's values into statement
 * parameters, and read and fromSql turn a cursor row back into a new instance. Serializers come
 * from the manager given to the constructor, which throws when one is missing.
 */
package co.selrania.android.orm.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import co.selrania.android.orm.annotation.Column;
import co.selrania.android.orm.annotation.Entity;
import co.selrania.android.orm.annotation.ManyToOne;
import co.selrania.android.orm.annotation.PrimaryKey;
import co.selrania.android.orm.serializer.core.SerializableTextFieldType;
import co.selrania.android.orm.type.ISO8601Date;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The table of one entity class, read from its annotations: the @Column fields as columns named
 * after the fields, the @PrimaryKey field as _id, and the @ManyToOne fields. String fields are
 * TEXT; int, long, boolean and ISO8601Date are INTEGER (booleans 0/1, dates epoch ms); any other
 * type is TEXT through a serializer chosen by the field's declared type.
 */
public class EntitySpec {
    static final String KEY = "_id";

    /**
     * The table name.
     */
    public final String name;

    final Class<?> type;
    /**
     * Keyed by column name and kept in insertion order, which fixes the column order of CREATE
     * TABLE, writeColumns and bind.
     */
    final Map<String, ColumnSpec> columns = new LinkedHashMap<>();
    /**
     * Also stored in columns under _id, so it is written and read like any other column.
     */
    final ColumnSpec key;
    final boolean generated;
    /**
     * These fields get no column of their own; read fills each with a LazyEntity.
     */
    private final List<Field> mManyToOne = new ArrayList<>();

    static class ColumnSpec {
        final Field field;
        final String name;
        final SerializableTextFieldType serializer;
        /**
         * Because serializerFor returns null only for String, int, long, boolean, ISO8601Date and
         * their boxed forms, this is true for exactly the non-String ones among them.
         */
        final boolean integer;

        ColumnSpec(Field field, String name, SerializableTextFieldType serializer) {
            this.field = field;
            this.name = name;
            this.serializer = serializer;
            integer = serializer == null && field.getType() != String.class;
        }
    }

    EntitySpec(Class<?> type, BaseDatabaseManager databaseManager) {
        this.type = type;
        Entity entity = type.getAnnotation(Entity.class);
        if (entity == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Entity");
        }
        // An empty @Entity name falls back to the simple class name, e.g. class Article gives
        // table "Article".
        name = entity.name().length() > 0 ? entity.name() : type.getSimpleName();

        ColumnSpec key = null;
        boolean generated = false;
        for (Field field : type.getDeclaredFields()) {
            // Static fields are skipped, so constants never become columns.
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            PrimaryKey primaryKey = field.getAnnotation(PrimaryKey.class);
            // Checked first, so a field with both @ManyToOne and @Column counts only as a
            // reference.
            if (field.isAnnotationPresent(ManyToOne.class)) {
                field.setAccessible(true);
                mManyToOne.add(field);
            } else if (primaryKey != null || field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                // Looking up the serializer here makes an unsupported field type fail when the
                // spec is built, not on the first write.
                ColumnSpec column = new ColumnSpec(field, primaryKey != null ? KEY : field.getName(), serializerFor(field, databaseManager));
                columns.put(column.name, column);
                // Every @PrimaryKey field maps to _id, so with several of them the last one seen
                // replaces the others in columns and sets key and generated.
                if (primaryKey != null) {
                    key = column;
                    generated = primaryKey.generate();
                }
            }
        }
        if (key == null) {
            throw new IllegalArgumentException(type.getName() + " has no @PrimaryKey");
        }
        this.key = key;
        this.generated = generated;
        // Done after the loop because mappedBy may name a column declared after the reference
        // field; it must match a column name, i.e. a field name or _id.
        for (Field field : mManyToOne) {
            if (!columns.containsKey(field.getAnnotation(ManyToOne.class).mappedBy())) {
                throw new IllegalArgumentException(field + " is mapped by a column that " + name + " does not have");
            }
        }
    }

    private static SerializableTextFieldType serializerFor(Field field, BaseDatabaseManager databaseManager) {
        Class<?> t = field.getType();
        if (t == String.class || t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class || t == ISO8601Date.class) {
            return null;
        }
        SerializableTextFieldType serializer = databaseManager.findSerializer(t);
        if (serializer == null) {
            throw new IllegalArgumentException("No serializer for " + field);
        }
        return serializer;
    }

    String createTableSql() {
        StringBuilder sb = new StringBuilder();
        for (ColumnSpec column : columns.values()) {
            // The separator is added only once a column is already written; e.g. a generated key
            // plus a String field title give (_id INTEGER PRIMARY KEY AUTOINCREMENT, "title"
            // TEXT).
            sb.append(sb.length() == 0 ? "" : ", ").append(columnSql(column));
        }
        return "CREATE TABLE IF NOT EXISTS \"" + name + "\" (" + sb + ")";
    }

    String columnSql(ColumnSpec column) {
        // A generated key is written unquoted with AUTOINCREMENT; any other key keeps its own
        // type, e.g. a String key gives "_id" TEXT PRIMARY KEY.
        if (column == key && generated) {
            return KEY + " INTEGER PRIMARY KEY AUTOINCREMENT";
        }
        return "\"" + column.name + "\" " + (column.integer ? "INTEGER" : "TEXT") + (column == key ? " PRIMARY KEY" : "");
    }

    /**
     * A generated key that is still 0, null or empty: the insert leaves _id to the database.
     */
    boolean isKeyUnset(Object entity) {
        // A key the database does not generate is never unset: the caller must supply it.
        if (!generated) {
            return false;
        }
        Object value = get(key, entity);
        // E.g. a long key of 0 or a String key of "" is unset; 5 or "5" is not.
        return value == null || "".equals(value) || (value instanceof Number && ((Number) value).longValue() == 0);
    }

    void setKey(Object entity, long rowId) {
        Class<?> t = key.field.getType();
        // String keys get the decimal text (42 gives "42"), long keys the value itself, and all
        // others a cast to int, so a rowId above Integer.MAX_VALUE wraps.
        Object value = t == String.class ? String.valueOf(rowId) : t == long.class || t == Long.class ? (Object) rowId : (Object) (int) rowId;
        try {
            key.field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The columns to write, without _id when the database generates it.
     */
    List<ColumnSpec> writeColumns(boolean withKey) {
        // A new list on each call, so callers may change it without changing columns.
        List<ColumnSpec> list = new ArrayList<>(columns.values());
        if (!withKey) {
            list.remove(key);
        }
        return list;
    }

    /**
     * Binds the entity's value of each column to ?1, ?2, ... in the order given.
     */
    void bind(SQLiteStatement statement, List<ColumnSpec> columns, Object entity) {
        for (int i = 0; i < columns.size(); i++) {
            // Statement parameters are 1-based, so list entry i binds to ?(i+1).
            Object value = toSql(columns.get(i), entity);
            if (value == null) {
                statement.bindNull(i + 1);
            } else if (value instanceof Long) {
                statement.bindLong(i + 1, (Long) value);
            } else {
                // Only serializer output and String fields reach this branch.
                statement.bindString(i + 1, (String) value);
            }
        }
    }

    /**
     * Null, a Long (numbers, booleans as 0/1, dates as epoch ms) or a String.
     */
    @SuppressWarnings("unchecked")
    Object toSql(ColumnSpec column, Object entity) {
        Object value = get(column, entity);
        if (value == null) {
            return null;
        } else if (column.serializer != null) {
            return column.serializer.serialize(value);
        } else if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        } else if (value instanceof Number) {
            return ((Number) value).longValue();
        } else if (value instanceof ISO8601Date) {
            return ((ISO8601Date) value).getValue();
        }
        return value;
    }

    /**
     * Builds an entity from the cursor's current row. Columns are matched by name; of two columns
     * with the same name (a join) the first one counts; columns the entity lacks are skipped.
     * Every many-to-one field gets a LazyEntity on the value of its mappedBy column.
     */
    @SuppressWarnings("unchecked")
    Object read(Cursor cursor, BaseDatabaseManager databaseManager) {
        try {
            // The class needs a no-argument constructor of any visibility; without one the
            // exception becomes an IllegalStateException below.
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            // Records names already set, so a later column of the same name cannot overwrite the
            // first.
            Set<String> seen = new HashSet<>();
            String[] names = cursor.getColumnNames();
            for (int i = 0; i < names.length; i++) {
                ColumnSpec column = columns.get(names[i]);
                if (column != null && seen.add(names[i])) {
                    Object value = fromSql(column, cursor, i);
                    // NULL is not assigned to a primitive field, which keeps its default of 0 or
                    // false.
                    if (value != null || !column.field.getType().isPrimitive()) {
                        column.field.set(entity, value);
                    }
                }
            }
            for (Field field : mManyToOne) {
                // Runs after the columns are set, so the id is this row's value; a primitive
                // column of 0 gives the id "0", not null.
                Object id = get(columns.get(field.getAnnotation(ManyToOne.class).mappedBy()), entity);
                // The first type argument of the field's declared type, e.g. LazyEntity<Author>
                // gives Author.
                Class target = (Class) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                field.set(entity, new LazyEntity(databaseManager, target, id == null ? null : String.valueOf(id)));
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build " + type.getName(), e);
        }
    }

    private static Object fromSql(ColumnSpec column, Cursor cursor, int i) {
        // Checked first, so none of the typed getters below reads a NULL.
        if (cursor.isNull(i)) {
            return null;
        }
        Class<?> t = column.field.getType();
        if (column.serializer != null) {
            return column.serializer.deserialize(cursor.getString(i));
        } else if (t == int.class || t == Integer.class) {
            return cursor.getInt(i);
        } else if (t == long.class || t == Long.class) {
            return cursor.getLong(i);
        } else if (t == boolean.class || t == Boolean.class) {
            // Any nonzero stored integer reads as true.
            return cursor.getInt(i) != 0;
        } else if (t == ISO8601Date.class) {
            return new ISO8601Date(cursor.getLong(i));
        }
        return cursor.getString(i);
    }

    /**
     * Fields were made accessible in the constructor, so IllegalAccessException is only rethrown
     * unchecked here.
     */
    private static Object get(ColumnSpec column, Object entity) {
        try {
            return column.field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
