/*
 * Level-filtered front end to android.util.Log shared through one lazily created instance. Every
 * static helper picks a tag and level and ends in logPrint, which ANDs the level with the global
 * mask to choose error, warning, debug or verbose output, or none. Helpers without a tag use
 * "NeuPlayer"; the exception helpers log an empty message with the throwable.
 */
package com.garlavo.media.core;

import android.util.Log;

public class NLog {
    private static NLog mInstance = null;
    private static int mLogLevel = LogLevel.All;

    // Singleton Class
    private NLog() { }

    /**
     * Synchronized, so concurrent first callers all receive the same single instance.
     */
    public static synchronized NLog getInstance() {
        if (mInstance != null) {
            return mInstance;
        }

        if (mInstance == null) {
            mInstance = new NLog();
        }

        return mInstance;
    }

    /**
     * Replaces the mask for all later calls; the default All passes every single-bit level.
     */
    public static void setLevel(int level) {
        mLogLevel = level;
    }

    public static void log(String tag, int level, String msg, Throwable tr) {
        getInstance().logPrint(tag, level, msg);
    }

    public static void log(String tag, int level, String msg) {
        getInstance().logPrint(tag, level, msg);
    }

    public static void log(int level, String msg) {
        getInstance().logPrint("NeuPlayer", level, msg);
    }

    public static void d(String msg) {
        getInstance().logPrint("NeuPlayer", LogLevel.Debug, msg);
    }

    public static void d(String tag, String msg) {
        getInstance().logPrint(tag, LogLevel.Debug, msg);
    }

    public static void e(String msg) {
        getInstance().logPrint("NeuPlayer", LogLevel.Error, msg);
    }

    public static void e(String tag, String msg) {
        getInstance().logPrint(tag, LogLevel.Error, msg);
    }

    public static void w(String msg) {
        getInstance().logPrint("NeuPlayer", LogLevel.Warning, msg);
    }

    public static void w(String tag, String msg) {
        getInstance().logPrint(tag, LogLevel.Warning, msg);
    }

    public static void exception(Throwable t) {
        getInstance().logPrint("NeuPlayer", LogLevel.Error, "",t);
    }

    public static void exception(String tag, Throwable t) {
        getInstance().logPrint(tag, LogLevel.Error, "", t);
    }

    /**
     * Implementations
     */
    void logPrint(String tag, int level, String msg, Throwable tr) {
        // Only an exact one-bit result prints. With mask All, level Warning (0x02) gives Log.w. A
        // level outside the mask gives 0, and a combined level such as 0x06 gives 0x06; both match
        // no branch and print nothing.
        if ((mLogLevel & level) == LogLevel.Error) {
            Log.e(tag, msg, tr);
        } else if ((mLogLevel & level) == LogLevel.Warning) {
            Log.w(tag, msg, tr);
        } else if ((mLogLevel & level) == LogLevel.Debug) {
            Log.d(tag, msg, tr);
        } else if ((mLogLevel & level) == LogLevel.Any) {
            Log.v(tag, msg, tr);
        }
    }
    /**
     * Same level selection as the four-argument overload, without a throwable.
     */
    void logPrint(String tag, int level, String msg) {
        if ((mLogLevel & level) == LogLevel.Error) {
            Log.e(tag, msg);
        } else if ((mLogLevel & level) == LogLevel.Warning) {
            Log.w(tag, msg);
        } else if ((mLogLevel & level) == LogLevel.Debug) {
            Log.d(tag, msg);
        } else if ((mLogLevel & level) == LogLevel.Any) {
            Log.v(tag, msg);
        }
    }

}
