/*
 * Wraps PushDatabaseHelper to insert and delete Message rows and to replace Endpoint rows. open
 * must run first, because it sets the database field that every other method writes through. Each
 * write catches its own exceptions, so callers get no error back.
 */
package com.solsatra.android.GAND.GloftROLP.PushNotification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class PushMessageStore {
	private SQLiteDatabase database;
	private PushDatabaseHelper helper;

	private String messageColumns[] =
	{ "_id", "pn_alarm_id", "creation_time", "schedule_time", "message_group", "type", "message_content" };

	public PushMessageStore(Context context)
	{
		helper = new PushDatabaseHelper(context);
	}

	public void insertMessage(ContentValues values)
	{
		try
		{
			long id = database.insert("Message", null, values);
			Cursor cursor = database.query("Message", messageColumns, "_id = " + id, null, null, null, null);
			cursor.moveToFirst();
			cursor.close();
		}
		catch (Exception e)
		{
		}
	}

	public void deleteMessage(String column, String value)
	{
		try
		{
			// The column name goes into the clause text as given, and only the value is bound to
			// the ? placeholder.
			database.delete("Message", column + "=?", new String[] { value });
		}
		catch (Exception e)
		{
		}
	}

	public void open()
	{
		try
		{
			database = helper.getWritableDatabase();
		}
		catch (SQLException e)
		{
		}
	}

	public void replaceEndpoint(ContentValues values)
	{
		try
		{
			// SQLite's replace deletes any row with the same _id before it inserts the new one.
			database.replace("Endpoint", null, values);
		}
		catch (Exception e)
		{
		}
	}
}
