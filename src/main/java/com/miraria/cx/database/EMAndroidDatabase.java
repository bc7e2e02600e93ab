/*
 * SQLite helper for the meter's local database file, at version 1, with one ping table. Each
 * insertPing call opens a writable connection, inserts one row and closes the connection again.
 */
package com.miraria.cx.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The meter's local store, garvatec.db: one row per ping sample.
 */
public class EMAndroidDatabase extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "garvatec.db";
	public static final String TABLE_PING = "ping";

	public EMAndroidDatabase(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the file is first created. AUTOINCREMENT means the ids of deleted rows
		// are not reused.
		db.execSQL("CREATE TABLE " + TABLE_PING + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_name TEXT,"
				+ " column_ping_result INTEGER, sample_time INTEGER, column_bytes INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Creates the database file and its tables. */
	public void createDatabase() {
		// Opening for writing creates the file and runs onCreate when needed; the connection is
		// then closed at once.
		getWritableDatabase().close();
	}

	public void insertPing(String appName, long pingResult, long sampleTime, long bytes) {
		ContentValues values = new ContentValues();
		values.put("app_name", appName);
		values.put("column_ping_result", pingResult);
		values.put("sample_time", sampleTime);
		values.put("column_bytes", bytes);
		SQLiteDatabase db = getWritableDatabase();
		// insert returns -1 on failure instead of throwing, and that row id is discarded here.
		db.insert(TABLE_PING, null, values);
		db.close();
	}
}
