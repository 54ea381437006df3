/* Stand-in for xUtils' DbUtils: a small object mapper over android.database.sqlite. Each entity
 * class gets its own table, made on first use (columns the class gained later are added). Every
 * non-static, non-transient field of a storable type (String, char, boolean, the number
 * primitives and their boxes, java.util.Date as milliseconds, byte[]) of the class and its
 * superclasses is a column, named by @Column or else by the field name; other fields are not
 * stored. A field named "id" of type int, long or their boxes is the integer primary key: when
 * it is 0 or null, save() lets SQLite pick it and writes it back into the object. Values always
 * go to SQLite as bound parameters; only checked table and column names are written into SQL. */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class DbUtils {

    private static final String TAG = "DbUtils";
    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
    private static final String ID_FIELD = "id";

    // One DbUtils per database file, so every caller of a name shares the same tables.
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    private final SQLiteDatabase database;
    private final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();
    private boolean allowTransaction;
    private boolean debug;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens (creating it if needed) the database with this name in the app's database
     * directory.
     */
    public static DbUtils create(Context context, String dbName) {
        if (context == null || dbName == null || dbName.length() == 0) {
            throw new IllegalArgumentException("context and database name are required");
        }
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        String key = app.getDatabasePath(dbName).getAbsolutePath();
        synchronized (INSTANCES) {
            DbUtils db = INSTANCES.get(key);
            if (db == null || !db.database.isOpen()) {
                db = new DbUtils(app.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
                INSTANCES.put(key, db);
            }
            return db;
        }
    }

    /**
     * When on, saveAll stores the whole list in one transaction: all of it or none.
     */
    public synchronized DbUtils configAllowTransaction(boolean allowTransaction) {
        // Only saveAll reads this flag here; in xUtils, save, update and delete also run inside a
        // transaction when it is on.
        this.allowTransaction = allowTransaction;
        return this;
    }

    /**
     * When on, each SQL statement is logged (the text only, not the values).
     */
    public synchronized DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public synchronized void save(Object entity) throws DbException {
        if (entity == null) {
            throw new DbException("entity is null");
        }
        // The id SQLite picks is written back into the entity, as insert shows; in xUtils save
        // leaves the object as it is, and only saveBindingId writes the id back.
        insert(table(entity.getClass()), entity);
    }

    public synchronized void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        // Tables are made first, outside the transaction, so a rollback cannot undo them.
        List<Table> entityTables = new ArrayList<Table>();
        for (Object entity : entities) {
            if (entity == null) {
                throw new DbException("list holds a null entity");
            }
            entityTables.add(table(entity.getClass()));
        }
        if (!allowTransaction) {
            for (int i = 0; i < entities.size(); i++) {
                insert(entityTables.get(i), entities.get(i));
            }
            return;
        }
        List<Object> idsGiven = new ArrayList<Object>();
        boolean success = false;
        database.beginTransaction();
        try {
            for (int i = 0; i < entities.size(); i++) {
                Object entity = entities.get(i);
                if (insert(entityTables.get(i), entity)) {
                    idsGiven.add(entity);
                }
            }
            database.setTransactionSuccessful();
            success = true;
        } finally {
            database.endTransaction();
            if (!success) {
                // The rows are gone, so the ids written into the objects are taken back.
                for (Object entity : idsGiven) {
                    Table t = table(entity.getClass());
                    Class<?> type = t.id.field.getType();
                    Object none = null;
                    if (type == int.class) {
                        none = Integer.valueOf(0);
                    } else if (type == long.class) {
                        none = Long.valueOf(0);
                    }
                    set(t.id, entity, none);
                }
            }
        }
    }

    /**
     * Deletes the entity's row, found by its id.
     */
    public synchronized void delete(Object entity) throws DbException {
        if (entity == null) {
            throw new DbException("entity is null");
        }
        Table t = table(entity.getClass());
        Object id = idOf(t, entity);
        String sql = "DELETE FROM " + quote(t.name) + " WHERE " + quote(t.id.name) + " = ?";
        executeUpdateDelete(sql, Collections.singletonList(id.toString()), null, null);
    }

    public synchronized void deleteAll(Class<?> entityType) throws DbException {
        Table t = table(entityType);
        executeUpdateDelete("DELETE FROM " + quote(t.name), Collections.<String>emptyList(), null,
                null);
    }

    /**
     * Deletes the rows that match; a null where deletes every row.
     */
    public synchronized void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        Table t = table(entityType);
        List<String> args = new ArrayList<String>();
        String sql = "DELETE FROM " + quote(t.name) + whereClause(t, where, args);
        executeUpdateDelete(sql, args, null, null);
    }

    /**
     * Writes the named columns (column or field names) of the entity into every row that
     * matches; with no names, every column but the id. A null where means the entity's own
     * row, by id.
     */
    public synchronized void update(Object entity, WhereBuilder where, String... columnNames)
            throws DbException {
        if (entity == null) {
            throw new DbException("entity is null");
        }
        Table t = table(entity.getClass());
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        if (columnNames == null || columnNames.length == 0) {
            for (ColumnInfo c : t.columns) {
                if (c != t.id) {
                    columns.add(c);
                }
            }
        } else {
            for (String name : columnNames) {
                ColumnInfo c = t.find(name);
                if (c == null) {
                    throw new DbException("no column " + name + " in " + t.name);
                }
                if (c == t.id) {
                    throw new DbException("the id column cannot be updated");
                }
                if (!columns.contains(c)) {
                    columns.add(c);
                }
            }
        }
        if (columns.isEmpty()) {
            return;
        }
        List<String> args = new ArrayList<String>();
        String whereSql;
        if (where != null) {
            whereSql = whereClause(t, where, args);
        } else {
            Object id = idOf(t, entity);
            whereSql = " WHERE " + quote(t.id.name) + " = ?";
            args.add(id.toString());
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(quote(t.name)).append(" SET ");
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(quote(columns.get(i).name)).append(" = ?");
        }
        sql.append(whereSql);
        executeUpdateDelete(sql.toString(), args, columns, entity);
    }

    /**
     * The first matching row (in the order rows were saved), or null when none matches.
     */
    public synchronized <T> T findFirst(Class<T> entityType, WhereBuilder where)
            throws DbException {
        List<T> found = query(entityType, where, true);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Every row, in the order they were saved; an empty list when there are none.
     */
    public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(entityType, null, false);
    }

    public synchronized <T> List<T> findAll(Class<T> entityType, WhereBuilder where)
            throws DbException {
        return query(entityType, where, false);
    }

    // ---- statements ----

    // Returns true when the id was picked by SQLite and written into the entity.
    private boolean insert(Table t, Object entity) throws DbException {
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        boolean idGiven = false;
        for (ColumnInfo c : t.columns) {
            if (c == t.id) {
                Object id = get(c, entity);
                if (id == null || ((Number) id).longValue() == 0) {
                    continue;
                }
                idGiven = true;
            }
            columns.add(c);
        }
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(quote(t.name)).append(" (");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                sql.append(", ");
                marks.append(", ");
            }
            sql.append(quote(columns.get(i).name));
            marks.append('?');
        }
        sql.append(") VALUES (").append(marks).append(')');
        log(sql.toString());
        long rowId;
        SQLiteStatement statement = null;
        try {
            statement = database.compileStatement(sql.toString());
            for (int i = 0; i < columns.size(); i++) {
                bind(statement, i + 1, columns.get(i), get(columns.get(i), entity));
            }
            rowId = statement.executeInsert();
        } catch (RuntimeException e) {
            throw new DbException("insert into " + t.name + " failed", e);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        if (rowId == -1) {
            throw new DbException("insert into " + t.name + " failed");
        }
        if (t.id != null && !idGiven) {
            Class<?> type = t.id.field.getType();
            Object value;
            if (type == int.class || type == Integer.class) {
                value = Integer.valueOf((int) rowId);
            } else {
                value = Long.valueOf(rowId);
            }
            set(t.id, entity, value);
            return true;
        }
        return false;
    }

    // Binds the column values (when given) and then the where arguments, and runs the statement.
    private void executeUpdateDelete(String sql, List<String> args, List<ColumnInfo> columns,
            Object entity) throws DbException {
        log(sql);
        SQLiteStatement statement = null;
        try {
            statement = database.compileStatement(sql);
            int index = 1;
            if (columns != null) {
                for (ColumnInfo c : columns) {
                    bind(statement, index++, c, get(c, entity));
                }
            }
            for (String arg : args) {
                statement.bindString(index++, arg);
            }
            statement.executeUpdateDelete();
        } catch (RuntimeException e) {
            throw new DbException("statement failed: " + sql, e);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    private <T> List<T> query(Class<T> entityType, WhereBuilder where, boolean first)
            throws DbException {
        Table t = table(entityType);
        List<String> args = new ArrayList<String>();
        StringBuilder sql = new StringBuilder("SELECT ");
        for (int i = 0; i < t.columns.size(); i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(quote(t.columns.get(i).name));
        }
        // Ordering by rowid gives save order; xUtils adds no ORDER BY unless its Selector asks for
        // one, so its rows come in whatever order SQLite returns them.
        sql.append(" FROM ").append(quote(t.name)).append(whereClause(t, where, args))
                .append(" ORDER BY rowid");
        if (first) {
            sql.append(" LIMIT 1");
        }
        log(sql.toString());
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
            while (cursor.moveToNext()) {
                T entity = newInstance(entityType);
                for (int i = 0; i < t.columns.size(); i++) {
                    read(cursor, i, t.columns.get(i), entity);
                }
                result.add(entity);
            }
        } catch (RuntimeException e) {
            throw new DbException("query on " + t.name + " failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private String whereClause(Table t, WhereBuilder where, List<String> args)
            throws DbException {
        if (where == null) {
            return "";
        }
        return " WHERE " + where.buildSelection(t.columnNames, args);
    }

    private Object idOf(Table t, Object entity) throws DbException {
        if (t.id == null) {
            throw new DbException(entity.getClass().getName() + " has no id field");
        }
        Object id = get(t.id, entity);
        if (id == null) {
            throw new DbException("entity id is null");
        }
        return id;
    }

    private void log(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }

    // ---- tables ----

    private Table table(Class<?> type) throws DbException {
        if (type == null) {
            throw new DbException("entity type is null");
        }
        Table t = tables.get(type);
        if (t == null) {
            t = map(type);
            createTable(t);
            tables.put(type, t);
        }
        return t;
    }

    private static Table map(Class<?> type) throws DbException {
        // The name always comes from the class, with '.' and '$' turned into '_'; xUtils uses the
        // name of a @Table annotation when one is given and otherwise turns only '.' into '_'.
        String tableName = type.getName().replace('.', '_').replace('$', '_');
        if (!NAME.matcher(tableName).matches()) {
            throw new DbException("cannot name a table after " + type.getName());
        }
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        Table t = new Table(tableName);
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || field.isSynthetic()) {
                    continue;
                }
                Kind kind = kindOf(field.getType());
                if (kind == null) {
                    continue;
                }
                Column annotation = field.getAnnotation(Column.class);
                String name = annotation != null && annotation.column().length() > 0
                        ? annotation.column() : field.getName();
                if (!NAME.matcher(name).matches()) {
                    throw new DbException("bad column name " + name + " on " + type.getName());
                }
                if (t.columnNames.contains(name)) {
                    continue;
                }
                field.setAccessible(true);
                ColumnInfo column = new ColumnInfo(field, name, kind);
                t.columns.add(column);
                t.columnNames.add(name);
                if (t.id == null && ID_FIELD.equals(field.getName())
                        && (kind == Kind.INT || kind == Kind.LONG)) {
                    t.id = column;
                }
            }
        }
        if (t.columns.isEmpty()) {
            throw new DbException(type.getName() + " has no field that can be stored");
        }
        return t;
    }

    private void createTable(Table t) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(quote(t.name)).append(" (");
        for (int i = 0; i < t.columns.size(); i++) {
            ColumnInfo c = t.columns.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(quote(c.name)).append(' ');
            sql.append(c == t.id ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(c.kind));
        }
        sql.append(')');
        try {
            log(sql.toString());
            database.execSQL(sql.toString());
            // A table made for an older form of the class gets the columns it lacks.
            Set<String> existing = new HashSet<String>();
            Cursor cursor = database.rawQuery("PRAGMA table_info(" + quote(t.name) + ")", null);
            try {
                int nameIndex = cursor.getColumnIndexOrThrow("name");
                while (cursor.moveToNext()) {
                    existing.add(cursor.getString(nameIndex));
                }
            } finally {
                cursor.close();
            }
            // xUtils leaves a table that already exists as it is, so this step of adding missing
            // columns has no match there.
            for (ColumnInfo c : t.columns) {
                if (!existing.contains(c.name)) {
                    String alter = "ALTER TABLE " + quote(t.name) + " ADD COLUMN "
                            + quote(c.name) + ' ' + sqlType(c.kind);
                    log(alter);
                    database.execSQL(alter);
                }
            }
        } catch (RuntimeException e) {
            throw new DbException("cannot create table " + t.name, e);
        }
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    // ---- values ----

    private enum Kind {
        STRING, CHAR, BOOLEAN, BYTE, SHORT, INT, LONG, FLOAT, DOUBLE, DATE, BYTES
    }

    private static Kind kindOf(Class<?> type) {
        if (type == String.class) {
            return Kind.STRING;
        } else if (type == char.class || type == Character.class) {
            return Kind.CHAR;
        } else if (type == boolean.class || type == Boolean.class) {
            return Kind.BOOLEAN;
        } else if (type == byte.class || type == Byte.class) {
            return Kind.BYTE;
        } else if (type == short.class || type == Short.class) {
            return Kind.SHORT;
        } else if (type == int.class || type == Integer.class) {
            return Kind.INT;
        } else if (type == long.class || type == Long.class) {
            return Kind.LONG;
        } else if (type == float.class || type == Float.class) {
            return Kind.FLOAT;
        } else if (type == double.class || type == Double.class) {
            return Kind.DOUBLE;
        } else if (type == Date.class) {
            return Kind.DATE;
        } else if (type == byte[].class) {
            return Kind.BYTES;
        }
        return null;
    }

    private static String sqlType(Kind kind) {
        switch (kind) {
            case STRING:
            case CHAR:
                return "TEXT";
            case FLOAT:
            case DOUBLE:
                return "REAL";
            case BYTES:
                return "BLOB";
            default:
                return "INTEGER";
        }
    }

    private static void bind(SQLiteStatement statement, int index, ColumnInfo c, Object value) {
        if (value == null) {
            statement.bindNull(index);
            return;
        }
        switch (c.kind) {
            case STRING:
            case CHAR:
                statement.bindString(index, value.toString());
                break;
            case BOOLEAN:
                statement.bindLong(index, ((Boolean) value) ? 1 : 0);
                break;
            case BYTE:
            case SHORT:
            case INT:
            case LONG:
                statement.bindLong(index, ((Number) value).longValue());
                break;
            case FLOAT:
            case DOUBLE:
                statement.bindDouble(index, ((Number) value).doubleValue());
                break;
            case DATE:
                statement.bindLong(index, ((Date) value).getTime());
                break;
            case BYTES:
                statement.bindBlob(index, (byte[]) value);
                break;
            default:
                throw new IllegalStateException("unknown kind " + c.kind);
        }
    }

    private static void read(Cursor cursor, int index, ColumnInfo c, Object entity)
            throws DbException {
        if (cursor.isNull(index)) {
            // A primitive field keeps its default.
            if (!c.field.getType().isPrimitive()) {
                set(c, entity, null);
            }
            return;
        }
        Object value;
        switch (c.kind) {
            case STRING:
                value = cursor.getString(index);
                break;
            case CHAR:
                String s = cursor.getString(index);
                if (s.length() == 0) {
                    return;
                }
                value = Character.valueOf(s.charAt(0));
                break;
            case BOOLEAN:
                value = Boolean.valueOf(cursor.getLong(index) != 0);
                break;
            case BYTE:
                value = Byte.valueOf((byte) cursor.getLong(index));
                break;
            case SHORT:
                value = Short.valueOf((short) cursor.getLong(index));
                break;
            case INT:
                value = Integer.valueOf((int) cursor.getLong(index));
                break;
            case LONG:
                value = Long.valueOf(cursor.getLong(index));
                break;
            case FLOAT:
                value = Float.valueOf((float) cursor.getDouble(index));
                break;
            case DOUBLE:
                value = Double.valueOf(cursor.getDouble(index));
                break;
            case DATE:
                value = new Date(cursor.getLong(index));
                break;
            case BYTES:
                value = cursor.getBlob(index);
                break;
            default:
                throw new IllegalStateException("unknown kind " + c.kind);
        }
        set(c, entity, value);
    }

    private static Object get(ColumnInfo c, Object entity) throws DbException {
        try {
            return c.field.get(entity);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new DbException("cannot read field " + c.field.getName(), e);
        }
    }

    private static void set(ColumnInfo c, Object entity, Object value) throws DbException {
        try {
            c.field.set(entity, value);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new DbException("cannot write field " + c.field.getName(), e);
        }
    }

    private static <T> T newInstance(Class<T> type) throws DbException {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new DbException("cannot create " + type.getName()
                    + " (it needs a constructor without arguments)", e);
        }
    }

    // ---- mapping records ----

    private static final class ColumnInfo {
        final Field field;
        final String name;
        final Kind kind;

        ColumnInfo(Field field, String name, Kind kind) {
            this.field = field;
            this.name = name;
            this.kind = kind;
        }
    }

    private static final class Table {
        final String name;
        final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        final Set<String> columnNames = new LinkedHashSet<String>();
        ColumnInfo id;

        Table(String name) {
            this.name = name;
        }

        // By column name, or else by field name.
        ColumnInfo find(String name) {
            for (ColumnInfo c : columns) {
                if (c.name.equals(name)) {
                    return c;
                }
            }
            for (ColumnInfo c : columns) {
                if (c.field.getName().equals(name)) {
                    return c;
                }
            }
            return null;
        }
    }
}
