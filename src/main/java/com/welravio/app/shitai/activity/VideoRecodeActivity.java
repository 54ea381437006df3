/*
 * Runs the system camera to record one video and returns its file path. onCreate picks a
 * timestamped .mp4 under the app folder and hands it to the capture intent. The path is kept
 * across recreation through the saved state, and onActivityResult returns it only if the file
 * exists. createVideoThumbnail is a separate static helper that reads a video's first frame and
 * shrinks it to a given width.
 */
package com.welravio.app.shitai.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.welravio.app.shitai.R;

import java.io.File;
import java.util.Map;

/**
 * Records a short video with the phone's camera for the publish screen: the file goes under
 * <storage>/<app_name1>/ and its path comes back in the result extra "path".
 */
public class VideoRecodeActivity extends Activity {

	private static final int REQUEST_RECORD = 1;
	/**
	 * This path is chosen before the capture starts. It must survive recreation, because the
	 * camera can outlive this instance.
	 */
	private String mPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the activity is recreated, the capture has already started, so only the path is
		// restored. The camera's result still arrives in onActivityResult.
		if (savedInstanceState != null) {
			mPath = savedInstanceState.getString("path");
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name1));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The name is the current time in milliseconds, so each recording gets its own file.
		File f = new File(dir, System.currentTimeMillis() + ".mp4");
		mPath = f.getPath();
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		startActivityForResult(intent, REQUEST_RECORD);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", mPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The file check covers a camera that reports OK without writing anything. Otherwise no
		// result is set, and the caller gets the default RESULT_CANCELED.
		if (resultCode == RESULT_OK && new File(mPath).isFile()) {
			setResult(RESULT_OK, new Intent().putExtra("path", mPath));
		}
		finish();
	}

	/**
	 * The frame at the start of the video at filePath (a file or a URL, with its request headers
	 * or null), scaled to width; null when it cannot be read.
	 */
	public static Bitmap createVideoThumbnail(String filePath, Map<String, String> headers, int width) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Bitmap bitmap = null;
		try {
			// The header overload is used only for http sources that come with headers; a URL
			// without headers goes through the plain overload.
			if (filePath.startsWith("http") && headers != null) {
				retriever.setDataSource(filePath, headers);
			} else {
				retriever.setDataSource(filePath);
			}
			bitmap = retriever.getFrameAtTime(0);
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Only frames wider than width are scaled, and the aspect ratio is kept: 1280x720 with
		// width 640 gives 640x360. Multiplying before dividing keeps the integer height from being
		// truncated early.
		if (bitmap != null && bitmap.getWidth() > width) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
		}
		return bitmap;
	}
}
