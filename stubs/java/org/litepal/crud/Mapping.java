package org.litepal.crud;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.litepal.LitePal;
import org.litepal.annotation.Column;

/**
 * Part of the LitePal stand-in (LitePal is not served by Maven Central): maps entity classes onto SQLite.
 * Each class gets a table named after it (lower case) with an auto-increment "id" column and one column per
 * non-static, non-transient field of type String, int, long, boolean, float, double (or boxed) or List&lt;String&gt;
 * (kept as a JSON array text). Column names are the lower-case field names; a numeric field named id holds the
 * row id. Tables, and columns added to a class later, are created on first use of the class.
 */
public final class Mapping {
    /** Fields of one entity class. */
    private static final class Model {
        final String table;
        final Map<String, Field> columns = new LinkedHashMap<>();
        Field id;

        Model(Class<?> type) {
            table = type.getSimpleName().toLowerCase(Locale.US);
            for (Class<?> c = type; c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || sqlType(f) == null) {
                        continue;
                    }
                    f.setAccessible(true);
                    String name = f.getName().toLowerCase(Locale.US);
                    Class<?> t = f.getType();
                    boolean number = t == int.class || t == Integer.class || t == long.class || t == Long.class;
                    if ((name.equals("id") || name.equals("_id")) && number) {
                        id = f;
                    } else if (!columns.containsKey(name)) {
                        columns.put(name, f);
                    }
                }
            }
        }
    }

    private static final Map<Class<?>, Model> models = new HashMap<>();
    /** Classes whose table has been checked in the current database. */
    private static final Set<Class<?>> ready = new HashSet<>();

    private Mapping() {
    }

    private static synchronized Model model(Class<?> type) {
        Model model = models.get(type);
        if (model == null) {
            model = new Model(type);
            models.put(type, model);
        }
        return model;
    }

    /** Called when LitePal opens another database. */
    public static synchronized void reset() {
        ready.clear();
    }

    public static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static String sqlType(Field f) {
        Class<?> t = f.getType();
        if (t == String.class) {
            return "text";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) {
            return "integer";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "real";
        }
        if (f.getGenericType() instanceof ParameterizedType && t.isAssignableFrom(ArrayList.class)
                && ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0] == String.class) {
            return "text";
        }
        return null;
    }

    /** Creates the table of the class, or adds the columns it lacks, once per database; returns its name. */
    public static synchronized String table(SQLiteDatabase db, Class<?> type) {
        Model model = model(type);
        if (ready.contains(type)) {
            return model.table;
        }
        StringBuilder sql = new StringBuilder("create table if not exists ").append(quote(model.table))
                .append(" (id integer primary key autoincrement");
        for (Map.Entry<String, Field> column : model.columns.entrySet()) {
            sql.append(", ").append(quote(column.getKey())).append(' ').append(sqlType(column.getValue()));
            Column annotation = column.getValue().getAnnotation(Column.class);
            if (annotation != null && annotation.unique()) {
                sql.append(" unique");
            }
        }
        db.execSQL(sql.append(')').toString());
        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("pragma table_info(" + quote(model.table) + ")", null);
        try {
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(cursor.getColumnIndexOrThrow("name")).toLowerCase(Locale.US));
            }
        } finally {
            cursor.close();
        }
        for (Map.Entry<String, Field> column : model.columns.entrySet()) {
            if (!existing.contains(column.getKey())) {
                db.execSQL("alter table " + quote(model.table) + " add column " + quote(column.getKey()) + ' '
                        + sqlType(column.getValue()));
            }
        }
        ready.add(type);
        return model.table;
    }

    /** The where clause of LitePal-style conditions ("a = ? and b = ?", value1, value2), or null. */
    public static String where(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    /** The values bound to the where clause, or null. */
    public static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    static <T> T newModel(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " needs a no-argument constructor", e);
        }
    }

    private static Object get(Field f, Object model) {
        try {
            return f.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object model, Object value) {
        try {
            f.set(model, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Remembers the row id in the object and in its id field if it has one. */
    static void setId(LitePalSupport model, long id) {
        model.baseObjId = id;
        Field f = model(model.getClass()).id;
        if (f != null) {
            Class<?> t = f.getType();
            set(f, model, t == int.class || t == Integer.class ? (Object) (int) id : (Object) id);
        }
    }

    /**
     * Column values of the object. With defaults (a newly constructed object of the same class), only the
     * fields whose value differs from it are taken.
     */
    static Map<String, Object> values(Object model, Object defaults) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Field> column : model(model.getClass()).columns.entrySet()) {
            Object value = get(column.getValue(), model);
            if (defaults != null && Objects.equals(value, get(column.getValue(), defaults))) {
                continue;
            }
            values.put(column.getKey(), value instanceof Collection ? new JSONArray((Collection<?>) value).toString() : value);
        }
        return values;
    }

    static long insert(SQLiteDatabase db, String table, Map<String, Object> values) {
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (String column : values.keySet()) {
            columns.append(columns.length() > 0 ? ", " : "").append(quote(column));
            marks.append(marks.length() > 0 ? ", ?" : "?");
        }
        SQLiteStatement statement = db.compileStatement("insert into " + quote(table)
                + " (" + columns + ") values (" + marks + ")");
        try {
            bind(statement, values.values());
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    /** Sets the values on the rows matching the conditions (all rows when there are none); returns how many. */
    static int update(SQLiteDatabase db, String table, Map<String, Object> values, String... conditions) {
        if (values.isEmpty()) {
            return 0;
        }
        StringBuilder sql = new StringBuilder("update ").append(quote(table)).append(" set ");
        List<Object> args = new ArrayList<>(values.values());
        boolean first = true;
        for (String column : values.keySet()) {
            sql.append(first ? "" : ", ").append(quote(column)).append(" = ?");
            first = false;
        }
        if (where(conditions) != null) {
            sql.append(" where ").append(where(conditions));
            if (args(conditions) != null) {
                args.addAll(Arrays.asList(args(conditions)));
            }
        }
        SQLiteStatement statement = db.compileStatement(sql.toString());
        try {
            bind(statement, args);
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    private static void bind(SQLiteStatement statement, Collection<Object> args) {
        int index = 1;
        for (Object arg : args) {
            DatabaseUtils.bindObjectToProgram(statement, index++, arg);
        }
    }

    /**
     * Rows of the class's table as objects. columns limits the columns read (the others keep the values a new
     * object has); limit is "count" or "offset,count".
     */
    public static <T> List<T> query(Class<T> type, String[] columns, String[] conditions, String orderBy, String limit) {
        SQLiteDatabase db = LitePal.getDatabase();
        Model model = model(type);
        String table = table(db, type);
        String[] read = null;
        if (columns != null && columns.length > 0) {
            read = Arrays.copyOf(columns, columns.length + 1);
            read[columns.length] = "id";
        }
        List<T> list = new ArrayList<>();
        Cursor cursor = db.query(quote(table), read, where(conditions), args(conditions), null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                T item = newModel(type);
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String name = cursor.getColumnName(i).toLowerCase(Locale.US);
                    if (cursor.isNull(i)) {
                        continue;
                    }
                    if (name.equals("id")) {
                        setId((LitePalSupport) item, cursor.getLong(i));
                    } else if (model.columns.containsKey(name)) {
                        Field f = model.columns.get(name);
                        set(f, item, read(cursor, i, f.getType()));
                    }
                }
                list.add(item);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static Object read(Cursor cursor, int i, Class<?> t) {
        if (t == String.class) {
            return cursor.getString(i);
        }
        if (t == int.class || t == Integer.class) {
            return cursor.getInt(i);
        }
        if (t == long.class || t == Long.class) {
            return cursor.getLong(i);
        }
        if (t == boolean.class || t == Boolean.class) {
            return cursor.getInt(i) != 0;
        }
        if (t == float.class || t == Float.class) {
            return cursor.getFloat(i);
        }
        if (t == double.class || t == Double.class) {
            return cursor.getDouble(i);
        }
        try {
            JSONArray array = new JSONArray(cursor.getString(i));
            List<String> strings = new ArrayList<>();
            for (int k = 0; k < array.length(); k++) {
                strings.add(array.isNull(k) ? null : array.getString(k));
            }
            return strings;
        } catch (JSONException e) {
            throw new IllegalStateException("not a JSON array: " + cursor.getString(i), e);
        }
    }
}
