/*
 * Keeps bookmarks in a one-table SQLite database. open() builds the helper on its first call and
 * fetches a writable handle; the insert, find, delete and load methods then work on that handle,
 * and close() shuts it through the helper. open() must come first, since db stays null until then.
 */
package com.MinoLia.Maktoobat_e_Ishq;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/* The bookmarks: one row per bookmarked pager item, the item in column 1. */
public class DBAdapter {

	static final String DATABASE_NAME = "bookmarks.db";
	static final String TABLE = "bookmarks";
	final Context context;
	SQLiteOpenHelper helper;
	SQLiteDatabase db;

	public DBAdapter(Context context) {
		this.context = context;
	}

	public DBAdapter open() {
		if (helper == null) {
			helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, page TEXT NOT NULL)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		// Runs on every open(), so reopening after close() reuses the same helper and gets a fresh
		// handle.
		db = helper.getWritableDatabase();
		return this;
	}

	public void close() {
		helper.close();
	}

	public long insertBookmark(String page) {
		ContentValues values = new ContentValues();
		values.put("page", page);
		return db.insert(TABLE, null, values);
	}

	public Cursor findBookmark(int page) {
		// The int is bound as text, so page 3 matches a row holding "3".
		return db.query(TABLE, null, "page = ?", new String[] { String.valueOf(page) }, null, null, null);
	}

	public boolean deleteBookmark(int page) {
		// Removes every matching row, duplicates included, and returns false only when none
		// matched.
		return db.delete(TABLE, "page = ?", new String[] { String.valueOf(page) }) > 0;
	}

	public Cursor loadAllBookmarks() {
		// Sorting on the autoincrement _id gives insertion order.
		return db.query(TABLE, null, null, null, null, null, "_id");
	}
}
