package com.ixnezo.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixnezo.xutils.exception.DbException;
import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stores plain objects in SQLite, one table per class. A table is named after the class (its
 * full name, '.' as '_') and made on first use; its columns are the class's instance fields
 * (with those of its superclasses) of number, boolean, String or byte[] type, each named after
 * its field, or "c_" + the name where that is an SQL keyword (so field index is column
 * c_index). Each row also has an "_id" key.
 */
public class DbUtils {
	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
	private static final String ID_COLUMN = "_id";
	private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList(
			"abort", "action", "add", "after", "all", "alter", "analyze", "and", "as", "asc",
			"attach", "autoincrement", "before", "begin", "between", "by", "cascade", "case",
			"cast", "check", "collate", "column", "commit", "conflict", "constraint", "create",
			"cross", "current_date", "current_time", "current_timestamp", "database", "default",
			"deferrable", "deferred", "delete", "desc", "detach", "distinct", "drop", "each",
			"else", "end", "escape", "except", "exclusive", "exists", "explain", "fail", "for",
			"foreign", "from", "full", "glob", "group", "having", "if", "ignore", "immediate",
			"in", "index", "indexed", "initially", "inner", "insert", "instead", "intersect",
			"into", "is", "isnull", "join", "key", "left", "like", "limit", "match", "natural",
			"no", "not", "notnull", "null", "of", "offset", "on", "or", "order", "outer", "plan",
			"pragma", "primary", "query", "raise", "recursive", "references", "regexp",
			"reindex", "release", "rename", "replace", "restrict", "right", "rollback", "row",
			"savepoint", "select", "set", "table", "temp", "temporary", "then", "to",
			"transaction", "trigger", "union", "unique", "update", "using", "vacuum", "values",
			"view", "virtual", "when", "where", "with", "without"));

	/** Called when an existing database has an older version than the one asked for. */
	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private final SQLiteOpenHelper helper;
	private final Set<String> createdTables = new HashSet<String>();
	private final Map<Class<?>, List<Field>> fieldCache = new HashMap<Class<?>, List<Field>>();

	private DbUtils(Context context, String dbName, int dbVersion, final DbUpgradeListener listener) {
		helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				if (listener != null) {
					listener.onUpgrade(DbUtils.this, oldVersion, newVersion);
				}
			}
		};
	}

	/** The helper of database dbName (one per name in the process). */
	public static synchronized DbUtils create(Context context, String dbName, int dbVersion,
			DbUpgradeListener listener) {
		DbUtils db = INSTANCES.get(dbName);
		if (db == null) {
			db = new DbUtils(context, dbName, dbVersion, listener);
			INSTANCES.put(dbName, db);
		}
		return db;
	}

	/** Inserts each entity as a new row of its class's table, in one transaction. */
	public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		SQLiteDatabase db = getDb();
		db.beginTransaction();
		try {
			for (Object entity : entities) {
				Class<?> type = entity.getClass();
				ensureTable(db, type);
				ContentValues values = new ContentValues();
				for (Field f : getFields(type)) {
					putValue(values, columnName(f), f.get(entity));
				}
				if (db.insert(tableName(type), null, values) == -1) {
					throw new DbException("insert into " + tableName(type) + " failed");
				}
			}
			db.setTransactionSuccessful();
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			db.endTransaction();
		}
	}

	/** Deletes the rows of the class's table that match where (all rows for a null where). */
	public synchronized void delete(Class<?> entityType, WhereBuilder where) throws DbException {
		try {
			SQLiteDatabase db = getDb();
			ensureTable(db, entityType);
			db.delete(tableName(entityType), where == null ? null : where.getClause(),
					where == null ? null : where.getArgs());
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/** The first row the selector finds, or null. */
	@SuppressWarnings("unchecked")
	public synchronized <T> T findFirst(Selector selector) throws DbException {
		List<Object> rows = query(selector, 1);
		return rows.isEmpty() ? null : (T) rows.get(0);
	}

	/** Every row the selector finds (an empty list for none). */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		return (List<T>) query(selector, selector.getLimit());
	}

	private List<Object> query(Selector selector, int limit) throws DbException {
		Class<?> type = selector.getEntityType();
		List<Object> result = new ArrayList<Object>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getDb();
			ensureTable(db, type);
			StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(tableName(type)).append('"');
			String[] args = null;
			WhereBuilder where = selector.getWhere();
			if (where != null) {
				sql.append(" WHERE ").append(where.getClause());
				args = where.getArgs();
			}
			if (selector.getOrderBy() != null) {
				sql.append(" ORDER BY ").append(selector.getOrderBy());
			}
			if (limit > 0 || selector.getOffset() > 0) {
				sql.append(" LIMIT ").append(limit > 0 ? limit : -1);
				if (selector.getOffset() > 0) {
					sql.append(" OFFSET ").append(selector.getOffset());
				}
			}
			cursor = db.rawQuery(sql.toString(), args);
			List<Field> fields = getFields(type);
			while (cursor.moveToNext()) {
				Object entity = type.getDeclaredConstructor().newInstance();
				for (Field f : fields) {
					int col = cursor.getColumnIndex(columnName(f));
					if (col >= 0 && !cursor.isNull(col)) {
						setValue(entity, f, cursor, col);
					}
				}
				result.add(entity);
			}
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	private SQLiteDatabase getDb() throws DbException {
		try {
			return helper.getWritableDatabase();
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private void ensureTable(SQLiteDatabase db, Class<?> type) {
		String table = tableName(type);
		if (createdTables.contains(table)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table)
				.append("\" (\"").append(ID_COLUMN).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : getFields(type)) {
			sql.append(", \"").append(columnName(f)).append("\" ").append(columnType(f.getType()));
		}
		sql.append(')');
		db.execSQL(sql.toString());
		createdTables.add(table);
	}

	private static String tableName(Class<?> type) {
		return type.getName().replace('.', '_').replace('$', '_');
	}

	private static String columnName(Field f) {
		String name = f.getName();
		return KEYWORDS.contains(name.toLowerCase(Locale.US)) ? "c_" + name : name;
	}

	private List<Field> getFields(Class<?> type) {
		List<Field> fields = fieldCache.get(type);
		if (fields != null) {
			return fields;
		}
		fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
						|| columnType(f.getType()) == null || ID_COLUMN.equals(f.getName())) {
					continue;
				}
				f.setAccessible(true);
				fields.add(f);
			}
		}
		fieldCache.put(type, fields);
		return fields;
	}

	private static String columnType(Class<?> t) {
		if (t == int.class || t == long.class || t == short.class || t == byte.class
				|| t == boolean.class || t == char.class || t == Integer.class || t == Long.class
				|| t == Short.class || t == Byte.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
			return "REAL";
		}
		if (t == String.class) {
			return "TEXT";
		}
		if (t == byte[].class) {
			return "BLOB";
		}
		return null;
	}

	private static void putValue(ContentValues values, String column, Object v) {
		if (v == null) {
			values.putNull(column);
		} else if (v instanceof Boolean) {
			values.put(column, ((Boolean) v) ? 1 : 0);
		} else if (v instanceof Character) {
			values.put(column, (int) (Character) v);
		} else if (v instanceof Float || v instanceof Double) {
			values.put(column, ((Number) v).doubleValue());
		} else if (v instanceof Number) {
			values.put(column, ((Number) v).longValue());
		} else if (v instanceof byte[]) {
			values.put(column, (byte[]) v);
		} else {
			values.put(column, v.toString());
		}
	}

	private static void setValue(Object entity, Field f, Cursor c, int col) throws IllegalAccessException {
		Class<?> t = f.getType();
		if (t == int.class || t == Integer.class) {
			f.set(entity, c.getInt(col));
		} else if (t == long.class || t == Long.class) {
			f.set(entity, c.getLong(col));
		} else if (t == short.class || t == Short.class) {
			f.set(entity, c.getShort(col));
		} else if (t == byte.class || t == Byte.class) {
			f.set(entity, (byte) c.getInt(col));
		} else if (t == boolean.class || t == Boolean.class) {
			f.set(entity, c.getInt(col) != 0);
		} else if (t == char.class) {
			f.set(entity, (char) c.getInt(col));
		} else if (t == float.class || t == Float.class) {
			f.set(entity, c.getFloat(col));
		} else if (t == double.class || t == Double.class) {
			f.set(entity, c.getDouble(col));
		} else if (t == String.class) {
			f.set(entity, c.getString(col));
		} else if (t == byte[].class) {
			f.set(entity, c.getBlob(col));
		}
	}
}
