// Small replacement for the ActiveAndroid ORM written for this project (a stand-in, not the library).
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Internal helper: maps model classes to tables (created on first use), converts values, binds
 * query arguments and turns result rows into model objects.
 */
public final class Tables {
    /** Name of the primary key column of every table. */
    public static final String ID = "Id";

    private static final Map<Class<?>, List<Field>> COLUMNS = new ConcurrentHashMap<>();
    /** The classes whose tables exist in createdIn, the database they were created in. */
    private static Set<Class<?>> created = newCreated();
    private static SQLiteDatabase createdIn;

    private Tables() {
    }

    /** The @Table name of the class or of its nearest annotated superclass. */
    public static String tableName(Class<?> type) {
        // This loop also takes @Table from superclasses, unlike ActiveAndroid, which reads the
        // annotation only on the class itself and otherwise uses its simple name.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            Table table = c.getAnnotation(Table.class);
            if (table != null) {
                return table.name();
            }
        }
        return type.getSimpleName();
    }

    /** Runs CREATE TABLE IF NOT EXISTS for the class and the model classes its columns reference. */
    public static void ensure(Class<?> type) {
        // Tables are made here lazily, on the first use of each model class in the current
        // database, unlike ActiveAndroid, which creates the tables of all model classes when the
        // database file is created.
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        Set<Class<?>> known;
        synchronized (Tables.class) {
            if (db != createdIn) {
                created = newCreated();
                createdIn = db;
            }
            known = created;
        }
        ensure(type, new HashSet<Class<?>>(), db, known);
    }

    static synchronized void forgetCreated() {
        created = newCreated();
    }

    private static Set<Class<?>> newCreated() {
        return Collections.newSetFromMap(new ConcurrentHashMap<Class<?>, Boolean>());
    }

    private static void ensure(Class<?> type, Set<Class<?>> seen, SQLiteDatabase db, Set<Class<?>> known) {
        if (known.contains(type) || !seen.add(type)) {
            return;
        }
        String table = tableName(type);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        List<String> indexes = new ArrayList<>();
        for (Field field : columns(type)) {
            Column column = field.getAnnotation(Column.class);
            String name = columnName(field);
            Class<?> fieldType = field.getType();
            sql.append(", ").append(name).append(' ').append(sqlType(fieldType));
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
            }
            if (Model.class.isAssignableFrom(fieldType)) {
                ensure(fieldType, seen, db, known);
                sql.append(" REFERENCES ").append(tableName(fieldType)).append('(').append(ID).append(')')
                        .append(" ON DELETE ").append(column.onDelete().toSql())
                        .append(" ON UPDATE ").append(column.onUpdate().toSql());
            }
            if (column.index()) {
                indexes.add("CREATE INDEX IF NOT EXISTS index_" + table + "_" + name
                        + " ON " + table + " (" + name + ")");
            }
        }
        sql.append(')');
        db.execSQL(sql.toString());
        for (String index : indexes) {
            db.execSQL(index);
        }
        known.add(type);
    }

    /** @Column fields of the class and its superclasses up to Model, made accessible. */
    static List<Field> columns(Class<?> type) {
        List<Field> fields = COLUMNS.get(type);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Column.class)) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            COLUMNS.put(type, fields);
        }
        return fields;
    }

    private static String columnName(Field field) {
        String name = field.getAnnotation(Column.class).name();
        return name.isEmpty() ? field.getName() : name;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class || type.isEnum()) {
            return "TEXT";
        }
        if (type == Float.class || type == float.class || type == Double.class || type == double.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        if (type == Integer.class || type == int.class || type == Long.class || type == long.class
                || type == Boolean.class || type == boolean.class || type == Date.class
                || Model.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        throw new IllegalArgumentException("Unsupported column type " + type.getName());
    }

    /**
     * Converts an app value to what SQLite stores: null, Long, Double, String or byte[]. Booleans
     * become 1/0, dates their milliseconds, enums their name() and models their id.
     */
    public static Object toSql(Object value) {
        if (value == null || value instanceof String || value instanceof byte[]) {
            return value;
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Model) {
            return ((Model) value).getId();
        }
        return value.toString();
    }

    /** Binds args (converted with toSql) to the ? placeholders 1..n of the statement. */
    public static void bind(SQLiteProgram program, List<Object> args) {
        for (int i = 0; i < args.size(); i++) {
            Object value = toSql(args.get(i));
            int index = i + 1;
            if (value == null) {
                program.bindNull(index);
            } else if (value instanceof Long) {
                program.bindLong(index, (Long) value);
            } else if (value instanceof Double) {
                program.bindDouble(index, (Double) value);
            } else if (value instanceof byte[]) {
                program.bindBlob(index, (byte[]) value);
            } else {
                program.bindString(index, (String) value);
            }
        }
    }

    /** Column values of the model, keyed by column name (the id is not included). */
    static ContentValues values(Model model) {
        ContentValues values = new ContentValues();
        for (Field field : columns(model.getClass())) {
            Object value;
            try {
                value = toSql(field.get(model));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            String name = columnName(field);
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Long) {
                values.put(name, (Long) value);
            } else if (value instanceof Double) {
                values.put(name, (Double) value);
            } else if (value instanceof byte[]) {
                values.put(name, (byte[]) value);
            } else {
                values.put(name, (String) value);
            }
        }
        return values;
    }

    /**
     * Runs a SELECT whose rows are rows of type's table and returns them as objects of type.
     * Model-typed columns are loaded eagerly by id; one cache per call keeps each row a single
     * object and stops reference cycles.
     */
    public static List<Model> read(Class<?> type, String sql, List<Object> args) {
        // This cache lives for this one call only, so two separate reads of the same row give two
        // distinct objects, unlike ActiveAndroid, which keeps loaded models in a cache shared
        // across queries.
        return read(type, sql, args, new HashMap<String, Model>());
    }

    private static List<Model> read(Class<?> type, String sql, List<Object> args, Map<String, Model> cache) {
        List<Model> result = new ArrayList<>();
        Cursor cursor = query(sql, args);
        try {
            int idIndex = cursor.getColumnIndexOrThrow(ID);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String key = type.getName() + "#" + id;
                Model model = cache.get(key);
                if (model == null) {
                    model = newInstance(type);
                    model.mId = id;
                    cache.put(key, model);
                    fill(model, cursor, cache);
                }
                result.add(model);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private static Cursor query(String sql, final List<Object> args) {
        return ActiveAndroid.getDatabase().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                bind(query, args);
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
    }

    private static Model newInstance(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (Model) constructor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Cannot create " + type.getName(), e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void fill(Model model, Cursor cursor, Map<String, Model> cache) {
        for (Field field : columns(model.getClass())) {
            int index = cursor.getColumnIndex(columnName(field));
            if (index < 0) {
                continue;
            }
            Class<?> type = field.getType();
            Object value;
            if (cursor.isNull(index)) {
                if (type.isPrimitive()) {
                    continue;
                }
                value = null;
            } else if (type == String.class) {
                value = cursor.getString(index);
            } else if (type == Integer.class || type == int.class) {
                value = cursor.getInt(index);
            } else if (type == Long.class || type == long.class) {
                value = cursor.getLong(index);
            } else if (type == Boolean.class || type == boolean.class) {
                value = cursor.getLong(index) != 0;
            } else if (type == Float.class || type == float.class) {
                value = cursor.getFloat(index);
            } else if (type == Double.class || type == double.class) {
                value = cursor.getDouble(index);
            } else if (type == Date.class) {
                value = new Date(cursor.getLong(index));
            } else if (type == byte[].class) {
                value = cursor.getBlob(index);
            } else if (type.isEnum()) {
                value = Enum.valueOf((Class) type, cursor.getString(index));
            } else if (Model.class.isAssignableFrom(type)) {
                value = load(type, cursor.getLong(index), cache);
            } else {
                throw new IllegalArgumentException("Unsupported column type " + type.getName());
            }
            try {
                field.set(model, value);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The referenced row as an object, or null when no row has that id. */
    private static Model load(Class<?> type, long id, Map<String, Model> cache) {
        Model cached = cache.get(type.getName() + "#" + id);
        if (cached != null) {
            return cached;
        }
        ensure(type);
        List<Object> args = new ArrayList<>();
        args.add(id);
        List<Model> rows = read(type, "SELECT * FROM " + tableName(type) + " WHERE " + ID + " = ?", args, cache);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
