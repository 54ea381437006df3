/*
 * Sets a MediaPlayer data source with optional HTTP-style request headers across API levels,
 * re-exporting MediaPlayer info and error constants. From API 14 headers go through the public
 * setDataSource(Context, Uri, Map) overload. Below that, a reflectively found
 * setDataSource(String, Map) is tried when headers are present, and the player falls back to
 * setDataSource(String) otherwise. The strategy is chosen once when the class loads and is shared
 * by all players.
 */
package com.garlavo.media.control.compat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class MediaPlayerCompat {

    /**
     * Compile-time constants copied from MediaPlayer, usable as plain ints when matching info and
     * error codes in listeners.
     */
    @SuppressLint("InlinedApi")
    public static final int MEDIA_INFO_BUFFERING_START = MediaPlayer.MEDIA_INFO_BUFFERING_START;
    @SuppressLint("InlinedApi")
    public static final int MEDIA_INFO_BUFFERING_END = MediaPlayer.MEDIA_INFO_BUFFERING_END;
    @SuppressLint("InlinedApi")
    public static final int MEDIA_INFO_VIDEO_RENDERING_START =
            MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START;

    @SuppressLint("InlinedApi")
    public static final int MEDIA_ERROR_IO = MediaPlayer.MEDIA_ERROR_IO;
    @SuppressLint("InlinedApi")
    public static final int MEDIA_ERROR_MALFORMED = MediaPlayer.MEDIA_ERROR_MALFORMED;
    @SuppressLint("InlinedApi")
    public static final int MEDIA_ERROR_UNSUPPORTED = MediaPlayer.MEDIA_ERROR_UNSUPPORTED;
    @SuppressLint("InlinedApi")
    public static final int MEDIA_ERROR_TIMED_OUT = MediaPlayer.MEDIA_ERROR_TIMED_OUT;

    private MediaPlayerCompat() {}

    /**
     * The context is used only by the API 14 path; the pre-14 path ignores it.
     */
    public static void setDataSource(MediaPlayer mp, Context context, String url,
                                     Map<String, String> headers)
            throws NullPointerException, IllegalArgumentException, IllegalStateException,
            InvocationTargetException, SecurityException, IOException {
        IMPL.setDataSource(mp, context, url, headers);
    }

    interface MediaPlayerCompatImpl {
        void setDataSource(MediaPlayer mp, Context context, String url, Map<String, String> headers)
                throws NullPointerException, IllegalArgumentException, IllegalStateException,
                InvocationTargetException, SecurityException, IOException;
    }

    /**
     * Shared by all calls and set once in the static block.
     */
    static MediaPlayerCompatImpl IMPL;

    static {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 14) {
            IMPL = new ICSMediaPlayerCompatImpl();
        } else {
            IMPL = new BaseMediaPlayerCompatImpl();
        }
    }

    static class BaseMediaPlayerCompatImpl implements MediaPlayerCompatImpl {

        /**
         * Null when the lookup found no such declared method, which makes setDataSource fall back
         * to the plain URL.
         */
        private final Method mSetDataSourceMethod;

        BaseMediaPlayerCompatImpl() {
            Method setDataSourceMethod = null;
            try {
                // getDeclaredMethod also finds non-public declarations, so the lookup runs once
                // per instance, in the constructor.
                setDataSourceMethod = MediaPlayer.class.getDeclaredMethod("setDataSource",
                        String.class, Map.class);
            } catch (Exception ignored) {
            }
            mSetDataSourceMethod = setDataSourceMethod;
        }

        @Override
        public void setDataSource(MediaPlayer mp, Context context, String url,
                                  Map<String, String> headers)
                throws NullPointerException, IllegalArgumentException, IllegalStateException,
                InvocationTargetException, SecurityException, IOException {
            // The reflective call is tried only with a non-empty header map and a resolved method;
            // null or empty headers go straight to the plain URL call.
            if (headers != null && !headers.isEmpty() && mSetDataSourceMethod != null) {
                // The lock is the class object, so reflective calls from every instance and thread
                // run one at a time.
                synchronized (BaseMediaPlayerCompatImpl.class) {
                    try {
                        // If the invoked method throws, InvocationTargetException is not caught
                        // and propagates to the caller.
                        mSetDataSourceMethod.invoke(mp, url, headers);
                        // On success the method returns without calling the plain overload.
                        return;
                    } catch (IllegalAccessException ignored) {
                    }
                }
            }

            // Reached with no headers, with no reflective method, or after an
            // IllegalAccessException; the headers are then dropped.
            mp.setDataSource(url);
        }
    }

    @TargetApi(14)
    static class ICSMediaPlayerCompatImpl implements MediaPlayerCompatImpl {
        @Override
        public void setDataSource(MediaPlayer mp, Context context, String url,
                                  Map<String, String> headers)
                throws NullPointerException, IllegalArgumentException, IllegalStateException,
                InvocationTargetException, SecurityException, IOException {
            // Any non-null map, even an empty one, takes the Context/Uri path, with the URL string
            // parsed into a Uri.
            if (headers != null) {
                mp.setDataSource(context, Uri.parse(url), headers);
                return;
            }

            mp.setDataSource(url);
        }
    }
}
