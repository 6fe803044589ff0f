/*
 * Exposes the "glshare" table of GlShareDatabaseHelper as a content provider under a single path,
 * "key". Every operation matches the URI first and throws IllegalArgumentException for anything
 * else. The exception is getType, which returns null instead. Delete, insert and update notify
 * observers of the URI, and query registers its cursor on that URI so those notifications reach
 * it.
 */
package com.solsatra.android.GAND.GloftROLP;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class KeyProvider extends ContentProvider {
	
	/**
	 * The authority and path here must stay equal to the ones registered in the matcher below, or
	 * callers using CONTENT_URI get "Unknown URI".
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://b1_com.solsatra.android.GAND.GloftROLP.KeyProvider/key");

	/**
	 * Created in onCreate and used by every operation that reaches the database.
	 */
	private GlShareDatabaseHelper dbHelper;

	private static final UriMatcher uriMatcher;

	/**
	 * The only match code. UriMatcher.match returns NO_MATCH (-1) for everything else, which falls
	 * into each default branch.
	 */
	private static final int URI_KEY = 1;
	
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("b1_com.solsatra.android.GAND.GloftROLP.KeyProvider", "key", URI_KEY);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		
		// The writable database is opened before the URI is checked, so an invalid URI still opens
		// it before throwing.
		int uriType = uriMatcher.match(uri);
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		int rowsDeleted = 0;
		switch (uriType) {
			case URI_KEY:
				rowsDeleted = sqlDB.delete("glshare", selection, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown or Invalid URI " + uri);
		}
		// Observers are notified even when zero rows were deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public String getType(Uri uri){
		int uriType = uriMatcher.match(uri);
		switch (uriType) {
			case URI_KEY:
				return "vnd.android.cursor.dir/mt-key";
			default:
				// Unknown URIs yield null rather than an exception, unlike the other operations.
				return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int uriType = uriMatcher.match(uri);
		Uri newUri;
		switch (uriType) {
			case URI_KEY:
				SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
				long newID = sqlDB.insert("glshare", null, values);
				if (newID > 0) {
					newUri = ContentUris.withAppendedId(uri, newID);
				} else {
					throw new SQLException("Failed to insert row into " + uri);
				}
				break;
			default:
				throw new IllegalArgumentException("Invalid URI for insert");
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return newUri;
	}

	@Override
	public boolean onCreate() {
		// Only creates the helper, and returning true reports a successful start.
		dbHelper = new GlShareDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String [] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("glshare");

		int uriType = uriMatcher.match(uri);
		switch (uriType) {
			case URI_KEY:
				break;
			default:
				throw new IllegalArgumentException("Unknown URI");
		}
		SQLiteDatabase sqlDB = dbHelper.getReadableDatabase();
		Cursor cursor = queryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
	
		// Ties the cursor to the URI that insert, update and delete notify, so cursors watching it
		// learn of changes.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int uriType = uriMatcher.match(uri);
		SQLiteDatabase sqlDB =dbHelper.getWritableDatabase();
		int rowsUpdated = 0;
		switch (uriType) {
			case URI_KEY:
				// rowsUpdated stays 0 only on the matched path when nothing changes. Unmatched
				// URIs throw before the update.
				rowsUpdated = sqlDB.update("glshare",values, selection, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI");
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}
 }
