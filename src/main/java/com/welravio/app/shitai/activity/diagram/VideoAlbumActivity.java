/*
 * Opens the system gallery for videos and returns the chosen file's path. getPath turns the picked
 * URI into a file path, and any failure ends with no result.
 */
package com.welravio.app.shitai.activity.diagram;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Picks a video from the phone's gallery for the publish screen; its path comes back in the
 * result extra "videoPath".
 */
public class VideoAlbumActivity extends Activity {

	private static final int REQUEST_PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		intent.setType("video/*");
		startActivityForResult(intent, REQUEST_PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancel, missing data and a URI that cannot be resolved all give null. In that case no
		// result is set, so the caller sees RESULT_CANCELED.
		String path = resultCode == RESULT_OK && data != null ? getPath(data.getData()) : null;
		if (path != null) {
			setResult(RESULT_OK, new Intent().putExtra("videoPath", path));
		}
		finish();
	}

	private String getPath(Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file URI already holds the path; any other URI is looked up in the media store's DATA
		// column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// This returns the first row's path, or null when the query finds no row; the cursor
			// is closed either way.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
