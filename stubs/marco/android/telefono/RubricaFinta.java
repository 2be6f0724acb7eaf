/*
 * Three-segment paths are photo paths in query and insert, with the middle segment giving the
 * contact id. Other paths name a table directly.
 */
package marco.android.telefono;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the phone's contacts and call log, which Robolectric does not have: an in-memory
 * SQLite database holding only what the caller inserts. The table is the path's last segment
 * (contacts, raw_contacts, data/phones, calls); contacts/ID/photo is the photo table for contact ID.
 * Registered under "com.android.contacts" and "call_log" by the tests and the start command.
 */
public class RubricaFinta extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table contacts (_id integer primary key, display_name text, starred integer)");
		db.execSQL("create table raw_contacts (_id integer primary key, contact_id integer, account_name text)");
		db.execSQL("create table phones (_id integer primary key, contact_id integer, data1 text)");
		db.execSQL("create table photo (contact_id integer, data15 blob)");
		db.execSQL("create table calls (_id integer primary key, number text, name text, date integer, type integer)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<String> parti = uri.getPathSegments();
		if (parti.size() == 3) {
			return db.query("photo", projection, "contact_id=?", new String[] { parti.get(1) },
					null, null, null);
		}
		return db.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null,
				null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		List<String> parti = uri.getPathSegments();
		if (parti.size() == 3) {
			values.put("contact_id", parti.get(1));
		}
		return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Removes nothing and returns 0, unlike the system providers, which delete the matching
		// rows.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
