// Stand-in for xUtils 2's DbUtils: a small working replacement written from this app's callers.
// Maps plain entity classes to SQLite tables (over android.database.sqlite) by reflection.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A database of entity objects. Each entity class is one table, created on first use: its table name comes
 * from {@link Table} or the class name, its key from {@link Id} or a field named "id"/"_id", and its columns
 * from every non-static, non-transient field of a simple type (renamed by {@link Column}).
 * Every failure is reported as a {@link DbException}.
 */
public class DbUtils {
    /** One open connection per database file, shared by all DbUtils made for it. */
    private static final Map<String, SQLiteDatabase> OPEN = new HashMap<String, SQLiteDatabase>();
    private static final Map<Class<?>, Mapping> MAPPINGS = new ConcurrentHashMap<Class<?>, Mapping>();

    private final Context context;
    private final String dbName;
    private final String path;

    private DbUtils(Context context, String dbName) {
        this.context = context;
        this.dbName = dbName;
        this.path = context.getDatabasePath(dbName).getPath();
    }

    public static DbUtils create(Context context, String dbName) {
        Context app = context.getApplicationContext();
        return new DbUtils(app != null ? app : context, dbName);
    }

    /** Closes the database file; a later call on any DbUtils for it opens it again. */
    public void close() {
        synchronized (OPEN) {
            SQLiteDatabase db = OPEN.remove(path);
            if (db != null) {
                db.close();
            }
        }
    }

    public void createTableIfNotExist(final Class<?> entityType) throws DbException {
        run(entityType, new Work<Void>() {
            @Override
            public Void run(SQLiteDatabase db, Mapping m) {
                return null;
            }
        });
    }

    /** Inserts the entity; an auto-increment id that was 0 is set from the new row. */
    public void save(final Object entity) throws DbException {
        // Inserting through insert writes a generated auto-increment id back into the entity even
        // on this plain save. In xUtils 2, save leaves the id untouched, and saveBindingId is the
        // call that writes it back.
        run(entity.getClass(), new Work<Void>() {
            @Override
            public Void run(SQLiteDatabase db, Mapping m) throws Exception {
                insert(db, m, entity);
                return null;
            }
        });
    }

    /** Inserts all entities in one transaction: either all are saved or none. */
    public void saveAll(final List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        run(null, new Work<Void>() {
            @Override
            public Void run(SQLiteDatabase db, Mapping unused) throws Exception {
                db.beginTransaction();
                try {
                    for (Object entity : entities) {
                        Mapping m = mapping(entity.getClass());
                        createTable(db, m);
                        insert(db, m, entity);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return null;
            }
        });
    }

    /** Writes every column of the entity to the row with the same id. */
    public void update(final Object entity) throws DbException {
        run(entity.getClass(), new Work<Void>() {
            @Override
            public Void run(SQLiteDatabase db, Mapping m) throws Exception {
                Object id = idValue(m, entity);
                StringBuilder sql = new StringBuilder("UPDATE ").append(quote(m.table)).append(" SET ");
                List<Object> args = new ArrayList<Object>();
                for (int i = 0; i < m.fields.size(); i++) {
                    if (i == m.idIndex) {
                        continue;
                    }
                    sql.append(args.isEmpty() ? "" : ", ").append(quote(m.columns.get(i))).append(" = ?");
                    args.add(m.fields.get(i).get(entity));
                }
                if (args.isEmpty()) {
                    return null;
                }
                sql.append(" WHERE ").append(quote(m.columns.get(m.idIndex))).append(" = ?");
                args.add(id);
                execute(db, sql.toString(), args.toArray());
                return null;
            }
        });
    }

    /** Deletes the row with the entity's id. */
    public void delete(final Object entity) throws DbException {
        run(entity.getClass(), new Work<Void>() {
            @Override
            public Void run(SQLiteDatabase db, Mapping m) throws Exception {
                Object id = idValue(m, entity);
                execute(db, "DELETE FROM " + quote(m.table) + " WHERE " + quote(m.columns.get(m.idIndex)) + " = ?",
                        new Object[] {id});
                return null;
            }
        });
    }

    /** Deletes the rows matching the conditions (all rows when whereBuilder is null). */
    public void delete(final Class<?> entityType, final WhereBuilder whereBuilder) throws DbException {
        run(entityType, new Work<Void>() {
            @Override
            public Void run(SQLiteDatabase db, Mapping m) throws Exception {
                execute(db, "DELETE FROM " + quote(m.table) + where(whereBuilder), args(whereBuilder));
                return null;
            }
        });
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    /** The entity with this id, or null. */
    public <T> T findById(final Class<T> entityType, final Object idValue) throws DbException {
        return run(entityType, new Work<T>() {
            @Override
            public T run(SQLiteDatabase db, Mapping m) throws Exception {
                if (m.idIndex < 0) {
                    throw new DbException(entityType.getName() + " has no id field");
                }
                List<Object> found = query(db, m, "SELECT * FROM " + quote(m.table) + " WHERE "
                        + quote(m.columns.get(m.idIndex)) + " = ? LIMIT 1", new Object[] {idValue});
                return found.isEmpty() ? null : entityType.cast(found.get(0));
            }
        });
    }

    /** The first matching entity, or null. */
    @SuppressWarnings("unchecked")
    public <T> T findFirst(final Selector selector) throws DbException {
        return run(selector.getEntityType(), new Work<T>() {
            @Override
            public T run(SQLiteDatabase db, Mapping m) throws Exception {
                List<Object> found = query(db, m, select(m, selector) + " LIMIT 1", args(selector.getWhereBuilder()));
                return found.isEmpty() ? null : (T) found.get(0);
            }
        });
    }

    /** All matching entities; an empty list when none match. */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(final Selector selector) throws DbException {
        // run creates the table before any query, so a type with no table yet gives an empty list
        // here. xUtils 2 returns null from findAll when the table does not exist.
        return run(selector.getEntityType(), new Work<List<T>>() {
            @Override
            public List<T> run(SQLiteDatabase db, Mapping m) throws Exception {
                return (List<T>) (List<?>) query(db, m, select(m, selector), args(selector.getWhereBuilder()));
            }
        });
    }

    /** The number of matching rows (any ordering in the selector is ignored). */
    public long count(final Selector selector) throws DbException {
        return run(selector.getEntityType(), new Work<Long>() {
            @Override
            public Long run(SQLiteDatabase db, Mapping m) {
                WhereBuilder w = selector.getWhereBuilder();
                SQLiteStatement st = db.compileStatement("SELECT COUNT(*) FROM " + quote(m.table) + where(w));
                try {
                    bind(st, args(w));
                    return st.simpleQueryForLong();
                } finally {
                    st.close();
                }
            }
        });
    }

    // ---- internals ----

    private interface Work<R> {
        R run(SQLiteDatabase db, Mapping mapping) throws Exception;
    }

    /** Opens the database, creates the entity's table if needed, runs the work, and wraps any failure. */
    private <R> R run(Class<?> entityType, Work<R> work) throws DbException {
        // Every call makes sure the table exists, reads and deletes included, so finding or
        // deleting a type that was never saved leaves an empty table behind. xUtils 2 only checks
        // for the table on those calls and returns without creating it.
        try {
            SQLiteDatabase db = database();
            Mapping m = null;
            if (entityType != null) {
                m = mapping(entityType);
                createTable(db, m);
            }
            return work.run(db, m);
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e.getMessage() != null ? e.getMessage() : e.toString(), e);
        }
    }

    private SQLiteDatabase database() {
        synchronized (OPEN) {
            SQLiteDatabase db = OPEN.get(path);
            if (db == null || !db.isOpen()) {
                db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
                OPEN.put(path, db);
            }
            return db;
        }
    }

    private static void createTable(SQLiteDatabase db, Mapping m) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(m.table)).append(" (");
        for (int i = 0; i < m.fields.size(); i++) {
            Class<?> type = m.fields.get(i).getType();
            sql.append(i == 0 ? "" : ", ").append(quote(m.columns.get(i))).append(' ').append(sqlType(type));
            if (i == m.idIndex) {
                sql.append(m.autoIncrement() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        db.execSQL(sql.append(')').toString());
    }

    private static void insert(SQLiteDatabase db, Mapping m, Object entity) throws Exception {
        boolean generateId = false;
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (int i = 0; i < m.fields.size(); i++) {
            Object value = m.fields.get(i).get(entity);
            // An auto-increment id that is already nonzero is written into the insert as given. So
            // saving an entity that carries an old id reuses that row id and fails if the row
            // exists. xUtils 2 leaves an auto-increment id column out of every insert.
            if (i == m.idIndex && m.autoIncrement() && (value == null || ((Number) value).longValue() == 0)) {
                generateId = true;
                continue;
            }
            columns.append(args.isEmpty() ? "" : ", ").append(quote(m.columns.get(i)));
            marks.append(args.isEmpty() ? "?" : ", ?");
            args.add(value);
        }
        String sql = args.isEmpty()
                ? "INSERT INTO " + quote(m.table) + " DEFAULT VALUES"
                : "INSERT INTO " + quote(m.table) + " (" + columns + ") VALUES (" + marks + ")";
        SQLiteStatement st = db.compileStatement(sql);
        long rowId;
        try {
            bind(st, args.toArray());
            rowId = st.executeInsert();
        } finally {
            st.close();
        }
        if (rowId == -1) {
            throw new DbException("insert into " + m.table + " failed");
        }
        if (generateId) {
            Field id = m.fields.get(m.idIndex);
            Class<?> t = id.getType();
            id.set(entity, t == int.class || t == Integer.class ? (Object) (int) rowId : (Object) rowId);
        }
    }

    private static void execute(SQLiteDatabase db, String sql, Object[] args) {
        SQLiteStatement st = db.compileStatement(sql);
        try {
            bind(st, args);
            st.executeUpdateDelete();
        } finally {
            st.close();
        }
    }

    private static List<Object> query(SQLiteDatabase db, Mapping m, String sql, Object[] args) throws Exception {
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object v = toSqlValue(args[i]);
            if (v == null) {
                throw new DbException("null query argument in: " + sql);
            }
            strings[i] = v.toString();
        }
        List<Object> result = new ArrayList<Object>();
        Cursor c = db.rawQuery(sql, strings);
        try {
            while (c.moveToNext()) {
                result.add(read(c, m));
            }
        } finally {
            c.close();
        }
        return result;
    }

    private static String select(Mapping m, Selector selector) {
        String order = selector.getOrderBy();
        return "SELECT * FROM " + quote(m.table) + where(selector.getWhereBuilder())
                + (order.length() > 0 ? " ORDER BY " + order : "");
    }

    private static String where(WhereBuilder w) {
        return w == null ? "" : " WHERE " + w.toSql();
    }

    private static Object[] args(WhereBuilder w) {
        return w == null ? new Object[0] : w.getArgs();
    }

    private static Object idValue(Mapping m, Object entity) throws Exception {
        if (m.idIndex < 0) {
            throw new DbException(entity.getClass().getName() + " has no id field");
        }
        Object id = m.fields.get(m.idIndex).get(entity);
        if (id == null) {
            throw new DbException("id of " + entity.getClass().getName() + " is null");
        }
        return id;
    }

    private static void bind(SQLiteStatement st, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object v = toSqlValue(args[i]);
            if (v == null) {
                st.bindNull(i + 1);
            } else if (v instanceof Double || v instanceof Float) {
                st.bindDouble(i + 1, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                st.bindLong(i + 1, ((Number) v).longValue());
            } else {
                st.bindString(i + 1, v.toString());
            }
        }
    }

    /** Booleans are stored as 1/0 and dates as epoch milliseconds. */
    private static Object toSqlValue(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        return v;
    }

    private static Object read(Cursor c, Mapping m) throws Exception {
        Constructor<?> ctor = m.type.getDeclaredConstructor();
        ctor.setAccessible(true);
        Object entity = ctor.newInstance();
        for (int i = 0; i < m.fields.size(); i++) {
            int index = c.getColumnIndex(m.columns.get(i));
            if (index < 0 || c.isNull(index)) {
                continue;
            }
            Field f = m.fields.get(i);
            Class<?> t = f.getType();
            Object value;
            if (t == String.class) {
                value = c.getString(index);
            } else if (t == int.class || t == Integer.class) {
                value = c.getInt(index);
            } else if (t == long.class || t == Long.class) {
                value = c.getLong(index);
            } else if (t == boolean.class || t == Boolean.class) {
                value = c.getInt(index) != 0;
            } else if (t == double.class || t == Double.class) {
                value = c.getDouble(index);
            } else if (t == float.class || t == Float.class) {
                value = c.getFloat(index);
            } else {
                value = new Date(c.getLong(index));
            }
            f.set(entity, value);
        }
        return entity;
    }

    /** The SQLite type of a storable field type, or null if the field is not stored. */
    private static String sqlType(Class<?> t) {
        // Only these seven kinds of field get a column: String, int, long, boolean, Date, double
        // and float, with their boxed forms. A field of any other type is skipped by Mapping and
        // never stored, for example short, char, byte[] or java.sql.Date, which fails the exact
        // Date.class test. xUtils 2 stores such types through its column converters.
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        return null;
    }

    private static String quote(String identifier) {
        return "`" + identifier.replace("`", "``") + "`";
    }

    private static Mapping mapping(Class<?> type) {
        Mapping m = MAPPINGS.get(type);
        if (m == null) {
            m = new Mapping(type);
            MAPPINGS.put(type, m);
        }
        return m;
    }

    /** How one entity class maps to a table. */
    private static final class Mapping {
        final Class<?> type;
        final String table;
        final List<Field> fields = new ArrayList<Field>();
        final List<String> columns = new ArrayList<String>();
        int idIndex = -1;

        Mapping(Class<?> type) {
            this.type = type;
            Table t = type.getAnnotation(Table.class);
            table = t != null && t.name().length() > 0 ? t.name() : type.getName().replace('.', '_');
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                            || sqlType(f.getType()) == null) {
                        continue;
                    }
                    Id id = f.getAnnotation(Id.class);
                    Column column = f.getAnnotation(Column.class);
                    String name = id != null && id.column().length() > 0 ? id.column()
                            : column != null && column.column().length() > 0 ? column.column() : f.getName();
                    if (indexOfColumn(name) >= 0) {
                        continue; // hidden by a subclass field with the same column
                    }
                    f.setAccessible(true);
                    fields.add(f);
                    columns.add(name);
                    if (id != null && idIndex < 0) {
                        idIndex = fields.size() - 1;
                    }
                }
            }
            if (idIndex < 0) {
                for (int i = 0; i < fields.size() && idIndex < 0; i++) {
                    String n = fields.get(i).getName();
                    if (n.equals("id") || n.equals("_id")) {
                        idIndex = i;
                    }
                }
            }
        }

        boolean autoIncrement() {
            Class<?> t = idIndex < 0 ? null : fields.get(idIndex).getType();
            return t == int.class || t == Integer.class || t == long.class || t == Long.class;
        }

        private int indexOfColumn(String name) {
            for (int i = 0; i < columns.size(); i++) {
                if (columns.get(i).equalsIgnoreCase(name)) {
                    return i;
                }
            }
            return -1;
        }
    }
}
