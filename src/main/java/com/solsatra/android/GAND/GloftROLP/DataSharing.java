/*
 * Reads and writes single string values in KeyProvider's glshare rows through the ContentResolver
 * of the context UtilsWrapper holds; a read never returns null.
 */
package com.solsatra.android.GAND.GloftROLP;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

/**
 * Values shared through KeyProvider's table glshare, one row per key.
 */
public class DataSharing {

	public static String getSharedValue(String key) {
		Cursor c = UtilsWrapper.getContext().getContentResolver().query(KeyProvider.CONTENT_URI,
				new String[]{"value"}, "key = ?", new String[]{key}, null);
		// A null cursor, a key with no row and a row whose value is null all give "".
		if (c == null) {
			return "";
		}
		try {
			String value = c.moveToFirst() ? c.getString(0) : null;
			return value == null ? "" : value;
		} finally {
			c.close();
		}
	}

	public static void setSharedValue(String key, String value) {
		ContentResolver cr = UtilsWrapper.getContext().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("value", value);
		// The key column is UNIQUE in glshare, so there is never a second row per key; insert runs
		// only when the update matched no row.
		if (cr.update(KeyProvider.CONTENT_URI, values, "key = ?", new String[]{key}) == 0) {
			values.put("key", key);
			cr.insert(KeyProvider.CONTENT_URI, values);
		}
	}
}
