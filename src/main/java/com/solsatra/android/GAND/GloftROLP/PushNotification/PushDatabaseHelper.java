/*
 * Defines the SQLite schema, version 1 in file PN.db, that holds push messages and transport
 * endpoints. SQLiteOpenHelper runs onCreate on the first open and onUpgrade when the version
 * number rises.
 */
package com.solsatra.android.GAND.GloftROLP.PushNotification;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PushDatabaseHelper extends SQLiteOpenHelper {

	public PushDatabaseHelper(Context context)
	{
		// Raising the version 1 here makes the framework call onUpgrade on existing installs.
		super(context, "PN.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		String createMessageTable =
			"create table Message(_id integer primary key autoincrement, pn_alarm_id text not null, creation_time text not null, schedule_time text not null, message_group text not null, type text not null, message_content text not null);";
		String createEndpointTable =
			"create table Endpoint(_id integer primary key, transport text not null, registration_id text not null);";
		db.execSQL(createMessageTable);
		db.execSQL(createEndpointTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Upgrades keep no data: both tables are dropped, then onCreate rebuilds them empty.
		db.execSQL("DROP TABLE IF EXISTS Message");
		db.execSQL("DROP TABLE IF EXISTS Endpoint");
		onCreate(db);
	}

}
