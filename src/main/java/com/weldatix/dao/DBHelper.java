/*
 * Singleton SQLite helper whose three tables mirror the public fields of Listitem, so adding a
 * field to Listitem changes the schema only for a newly created database. Objects are written and
 * read by reflection, matching public field names to column names.
 */
package com.weldatix.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weldatix.entity.Listitem;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 本地缓存数据库：文章列表、头图、收藏
 */
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Created lazily by getDBHelper(Context); the no-argument getter returns null until that has
	 * run.
	 */
	private static DBHelper dbHelper = null;
	/**
	 * The article, head-image and favourites tables all share one column layout.
	 */
	private static final String[] TABLES = { "listitemarticle", "listitemhead", "listitemfa" };

	private DBHelper(Context context) {
		// The version is 1 and onUpgrade does nothing, so schema changes need a new version and
		// upgrade code.
		super(context, "weldatix.db", null, 1);
	}

	public static DBHelper getDBHelper(Context context) {
		if (dbHelper == null)
			dbHelper = new DBHelper(context);
		return dbHelper;
	}

	public static DBHelper getDBHelper() {
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder columns = new StringBuilder();
		for (Field f : Listitem.class.getFields()) {
			// An Integer field becomes an integer column and any other type a text column; for
			// example, fields title and id of type Integer give ",title text,id integer".
			columns.append(",").append(f.getName()).append(f.getType() == Integer.class ? " integer" : " text");
		}
		for (String table : TABLES) {
			db.execSQL("create table " + table + " (_id integer primary key autoincrement" + columns + ")");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insert(Object obj, String table) throws Exception {
		ContentValues values = new ContentValues();
		// Every public field must be Integer or String, because any other type fails the String
		// cast.
		for (Field f : obj.getClass().getFields()) {
			Object value = f.get(obj);
			if (value instanceof Integer)
				values.put(f.getName(), (Integer) value);
			else
				values.put(f.getName(), (String) value);
		}
		// Throws on a constraint failure instead of returning -1.
		getWritableDatabase().insertOrThrow(table, null, values);
	}

	public Object select_Obj_1(String table, Class cl, String where) throws Exception {
		ArrayList<Object> list = select(table, cl, where, 0, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	public ArrayList<Object> select(String table, Class cl, String where, int index, int num) throws Exception {
		ArrayList<Object> list = new ArrayList<Object>();
		// The limit is "offset,count" ordered by _id; index 2 with num 10 gives "20,10", which is
		// rows 21 to 30. The where string is raw SQL with no bound arguments.
		Cursor c = getReadableDatabase().query(table, null, where, null, null, null, "_id", index * num + "," + num);
		try {
			while (c.moveToNext()) {
				Object obj = cl.newInstance();
				for (Field f : cl.getFields()) {
					int i = c.getColumnIndex(f.getName());
					// Fields with no matching column, or a null value, keep the value newInstance
					// gave them.
					if (i == -1 || c.isNull(i))
						continue;
					f.set(obj, f.getType() == Integer.class ? (Object) c.getInt(i) : c.getString(i));
				}
				list.add(obj);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public long counts(String table, String where) {
		Cursor c = getReadableDatabase().query(table, new String[] { "count(*)" }, where, null, null, null, null);
		try {
			// count(*) with no grouping always returns exactly one row, so moveToFirst succeeds.
			c.moveToFirst();
			return c.getLong(0);
		} finally {
			c.close();
		}
	}

	public void delete_fav(String table, String where, String[] args) {
		getWritableDatabase().delete(table, where, args);
	}

	public void delete(String table) {
		getWritableDatabase().delete(table, null, null);
	}

	/**
	 * Sets column str_way to action on every row whose url equals values, so the table needs a url
	 * column.
	 */
	public void updateac(String tablename, String str_way, String values, int action) {
		ContentValues cv = new ContentValues();
		cv.put(str_way, action);
		getWritableDatabase().update(tablename, cv, "url=?", new String[] { values });
	}
}
