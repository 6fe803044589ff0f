package com.solsatra.android.GAND.GloftROLP.PushNotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The scheduled local pushes are the rows of PN.db's Message table. Each is armed as an alarm
 * broadcast to LocalPushReceiver carrying the push's extras under "<package>.alarm_content".
 */
public class LocalPushManager {
	/** Nothing to ready: the alarms live in PN.db and in the AlarmManager. */
	public static void Init() {
	}

	public static void LoadAlarmInfo(Context ctx) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		SQLiteDatabase db = new PushDatabaseHelper(ctx).getReadableDatabase();
		Cursor c = query(db, null, null);
		while (c.moveToNext()) {
			am.set(AlarmManager.RTC_WAKEUP, c.getLong(1), PendingIntent.getBroadcast(ctx, 0, alarmIntent(ctx, c),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		c.close();
		db.close();
	}

	public static void TriggerAlarm(Context ctx, String id) {
		SQLiteDatabase db = new PushDatabaseHelper(ctx).getReadableDatabase();
		Cursor c = query(db, "pn_alarm_id=?", new String[] { id });
		if (c.moveToFirst()) {
			ctx.sendBroadcast(alarmIntent(ctx, c));
		}
		c.close();
		db.close();
	}

	public static void CancelAlarm(Context ctx, String id) {
		PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, baseIntent(ctx, id),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		if (pi != null) {
			((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
			pi.cancel();
		}
	}

	private static Cursor query(SQLiteDatabase db, String where, String[] args) {
		return db.query("Message",
				new String[] { "pn_alarm_id", "schedule_time", "message_content" }, where, args, null, null, null);
	}

	/** One alarm per id: the action names it, so each row gets its own PendingIntent. */
	private static Intent baseIntent(Context ctx, String id) {
		return new Intent(ctx, LocalPushReceiver.class).setAction(ctx.getPackageName() + ".alarm." + id);
	}

	private static Intent alarmIntent(Context ctx, Cursor c) {
		String id = c.getString(0);
		Bundle content = new Bundle();
		try {
			JSONObject json = new JSONObject(c.getString(2));
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				content.putString(key, json.get(key).toString());
			}
		} catch (Exception e) {
		}
		// The receiver removes the fired alarm and its row by lID.
		if (!content.containsKey("lID")) {
			content.putString("lID", id);
		}
		return baseIntent(ctx, id).putExtra(ctx.getPackageName() + ".alarm_content", content);
	}
}
