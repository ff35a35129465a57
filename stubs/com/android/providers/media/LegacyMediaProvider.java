/*
 * Stand-in, not part of the app: the phone's older media provider (authority "media") that
 * RingtonesActivity.saveas writes to. Robolectric's own provider models the newest MediaStore,
 * which refuses the _data column, so the tests register this one instead. Rows stay in memory.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.Map;

public class LegacyMediaProvider extends ContentProvider {
	private final Map<Long, ContentValues> rows = new HashMap<>();
	private long nextId = 1;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = nextId++;
		rows.put(id, new ContentValues(values));
		return ContentUris.withAppendedId(uri, id);
	}

	// Removes the rows whose _data is the path that the selection "_data=?" names.
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int before = rows.size();
		rows.values().removeIf(row -> selectionArgs[0].equals(row.getAsString(MediaStore.MediaColumns.DATA)));
		return before - rows.size();
	}

	@Override
	public String getType(Uri uri) {
		ContentValues row = rows.get(ContentUris.parseId(uri));
		return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
