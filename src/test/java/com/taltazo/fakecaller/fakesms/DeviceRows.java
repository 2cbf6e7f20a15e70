/*
 * Serves canned query results to tests: put() stores a one-row MatrixCursor per URI in a static
 * map, and query() returns the cursor for an exact URI match, ignoring projection, selection and
 * order.
 */
package com.taltazo.fakecaller.fakesms;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/** A provider of the device's (media store, contacts) that answers each URI with rows a test gave it. */
public class DeviceRows extends ContentProvider {

	static final Map<Uri, MatrixCursor> rows = new HashMap<>();

	static void put(Uri uri, String[] columns, Object... row) {
		MatrixCursor cursor = new MatrixCursor(columns);
		cursor.addRow(row);
		rows.put(uri, cursor);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// Null for a URI no test registered; the same cursor object is answered each time.
		return rows.get(uri);
	}

	public boolean onCreate() { return true; }
	public String getType(Uri uri) { return null; }
	public Uri insert(Uri uri, ContentValues values) { return null; }
	public int delete(Uri uri, String selection, String[] args) { return 0; }
	public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
