/*
 * Static state shared by the picture screens. ImageBucketActivity adds paths to drr, and
 * PhotoActivity removes the same index from bmp and drr and lowers max, so the two lists must stay
 * aligned index for index. revitionImageSize turns a path into a scaled-down Bitmap.
 */
package com.example.testpic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures chosen for a post: their paths (drr), the decoded ones in the same order (bmp),
 * how many of the paths are decoded (max) and how many may be chosen (total).
 */
public class Bimp {

	/** The longest side a decoded picture keeps. */
	private static final int MAX_SIDE = 1000;

	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();
	public static int max = 0;
	/**
	 * Defaults to 9; ImageBucketActivity compares the size of drr against it.
	 */
	private static int total = 9;

	public static void setTotal(int count) {
		total = count;
	}

	public static int getTotal() {
		return total;
	}

	/**
	 * Decodes the picture at path, halved as often as it takes to keep both sides within
	 * MAX_SIDE; null when it is not a picture.
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		// A missing path throws here instead of reaching the decoder.
		if (!new java.io.File(path).isFile()) {
			throw new IOException("no such file: " + path);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A first pass reads only the size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Integer division; for a 4000x3000 picture: at 1, 4000 > 1000; at 2, 2000 > 1000; at 4,
		// 1000 and 750 pass, so sample = 4. If the bounds pass failed, outWidth and outHeight are
		// -1, the loop never runs, and the decode below returns null.
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
