package com.ali.painting.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the cached avatar images: content://com.ali.painting.providers.avatarprovider/ID opens
 * the file ID in the app's "avatars" cache folder.
 */
public class AvatarProvider extends ContentProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://com.ali.painting.providers.avatarprovider");

	@Override
	public boolean onCreate() {
		// Returning true reports a successful start; there is nothing to set up.
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The requested mode is ignored. A missing file makes ParcelFileDescriptor.open throw
		// FileNotFoundException, which goes back to the caller.
		File file = new File(new File(getContext().getCacheDir(), "avatars"), uri.getLastPathSegment());
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return "image/*";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
