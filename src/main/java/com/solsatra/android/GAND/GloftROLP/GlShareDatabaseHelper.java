/*
 * Creates and versions the SQLite file glshare.db, which holds one text value per unique, non-null
 * key.
 */
package com.solsatra.android.GAND.GloftROLP;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The store behind KeyProvider: table glshare, one value per key.
 */
public class GlShareDatabaseHelper extends SQLiteOpenHelper {

	public GlShareDatabaseHelper(Context context) {
		super(context, "glshare.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE glshare (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT UNIQUE NOT NULL, value TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so every shared value is lost rather than migrated.
		db.execSQL("DROP TABLE IF EXISTS glshare");
		onCreate(db);
	}
}
