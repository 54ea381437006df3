/*
 * Keeps JPEG copies of pictures in one folder on external storage. saveBitmap creates the folder
 * when it is missing and writes under a lower-cased name. deleteDir empties the folder of files.
 */
package com.example.testpic;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * The folder where the publish screen keeps a scaled copy of each chosen picture; the upload
 * reads the copies back from SDPATH under their lower-cased names.
 */
public class FileUtils {

	/**
	 * Computed once when the class loads; it is public and not final, so it can be reassigned.
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/formats/";

	/** Writes bm as SDPATH + the lower-cased picName, as a JPEG. */
	public static void saveBitmap(Bitmap bm, String picName) {
		File dir = new File(SDPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Lower-casing with the default locale means two names that differ only in case overwrite
		// each other.
		File f = new File(dir, picName.toLowerCase(Locale.getDefault()));
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			// Quality 90 of 100.
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			// Failures are printed, not thrown, so the caller cannot tell whether the file was
			// written.
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Deletes the copies left from an earlier post. */
	public static void deleteDir() {
		// null when the folder does not exist; only plain files are deleted, and subfolders stay.
		File[] files = new File(SDPATH).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					f.delete();
				}
			}
		}
	}
}
