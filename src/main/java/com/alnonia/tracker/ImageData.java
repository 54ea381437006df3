/*
 * Keeps the Base64 JPEG screenshots of the last circle-mode capture, the full screen and the
 * element, in one shared instance and converts bitmaps to Base64 text.
 */
package com.alnonia.tracker;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** 存储当前页面信息的单例对象. */
final class ImageData {
    String viewImage;
    String elementImage;

    /**
     * INSTANCE is created on first access to Holder, and class initialisation makes this
     * thread-safe.
     */
    static final class Holder {
        static final ImageData INSTANCE = new ImageData();
    }

    /**
     * Returns null for a null bitmap or on IOException; otherwise it encodes a quality-100 JPEG
     * with Base64.DEFAULT, which breaks lines every 76 characters.
     */
    static String toBase64(Bitmap bitmap) {
        String base64 = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                base64 = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return base64;
    }
}
