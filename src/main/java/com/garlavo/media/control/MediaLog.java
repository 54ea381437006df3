/*
 * Routes info, debug and error messages to one replaceable MediaLogger held in static state; with
 * no logger set, or with one that reports itself disabled, messages are dropped. The debugging
 * flag is separate: it is stored here and forwarded to MediaPlayerManager, but it does not gate
 * output. All static methods lock on the class, so setting the logger and logging never
 * interleave.
 */
package com.garlavo.media.control;

import android.util.Log;

/**
 * A logger utility class which is used to determine whether to print the debug or error log, also
 * can set the custom external logger.
 */
public class MediaLog {

    private static boolean     sDebugging = false;

    private static MediaLogger sLogger    = null;


    private MediaLog() {
    }


    public static synchronized void setLogger(MediaLogger logger) {
        sLogger = logger;
    }

    public static synchronized void setDebugging(boolean debugging) {
        sDebugging = debugging;
        MediaPlayerManager.setDebugging(debugging);
    }

    public static synchronized boolean isDebugging() {
        return sDebugging;
    }

    public static synchronized boolean isLoggingEnabled() {
        return (sLogger != null) && sLogger.isEnabled();
    }


    /**
     * msg is turned into a String only when a logger is set and enabled, so a null msg fails only
     * in that case.
     */
    public static synchronized void i(String tag, CharSequence msg) {
        if (sLogger != null && sLogger.isEnabled())
            sLogger.i(tag, msg.toString());
    }

    public static synchronized void d(String tag, CharSequence msg) {
        if (sLogger != null && sLogger.isEnabled())
            sLogger.d(tag, msg.toString());
    }

    public static synchronized void e(String tag, CharSequence msg) {
        if (sLogger != null && sLogger.isEnabled())
            sLogger.e(tag, msg.toString());
    }


    public static interface MediaLogger {

        boolean isEnabled();

        void i(String tag, CharSequence msg);

        void d(String tag, CharSequence msg);

        void e(String tag, CharSequence msg);

    }

    public static class DefaultMediaLogger implements MediaLogger {

        private final String mTag;


        /**
         * A non-null tag here replaces the tag each caller passes; null keeps the caller's tag.
         */
        public DefaultMediaLogger(String tag) {
            mTag = tag;
        }


        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void i(String tag, CharSequence msg) {
            Log.i((mTag != null) ? mTag : tag, msg.toString());
        }

        @Override
        public void d(String tag, CharSequence msg) {
            Log.d((mTag != null) ? mTag : tag, msg.toString());
        }

        @Override
        public void e(String tag, CharSequence msg) {
            Log.e((mTag != null) ? mTag : tag, msg.toString());
        }
    }

}
