/*
 * Turns an uncaught exception into a text report (time, thread, device, app package and version,
 * stack trace), writes it to the log and to a file, then passes the same exception on to the
 * handler it replaced. getInstance gives the single object, and init must run before a crash is
 * caught, because uncaughtException only reads what init stored. A null context leaves out the app
 * line and the file, and a null previous handler means nothing is passed on.
 */
package com.welravio.app.shitai;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.welravio.app.shitai.common.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records an uncaught exception, in the log and in a file under files/crash of the app, and then
 * hands it on to the handler that was in place before, which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static final String CRASH_DIR = "crash";

	/**
	 * Made lazily by getInstance; the synchronized method keeps two threads from each creating
	 * one.
	 */
	private static CrashHandler instance;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Installs this handler for every thread. A second call keeps the handler found by the first,
	 * so the chain never loops back to this one.
	 */
	public void init(Context context) {
		// The application context outlives any activity passed in, so keeping it here does not
		// hold that activity; the fallback covers a context whose getApplicationContext returns
		// null.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext()
				: context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Building and saving can fail too, for example on a full disk or an unreadable
			// version; the catch below keeps such a second error inside this method so the
			// hand-off still happens.
			String report = buildReport(thread, ex);
			Log.e(TAG, report);
			saveReport(report);
		} catch (Throwable t) {
			// Recording must never stand in the way of the previous handler.
			Log.e(TAG, "could not record the crash", t);
		}
		// The previous handler normally ends the process; with none recorded this method just
		// returns and the crashed thread ends.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private String buildReport(Thread thread, Throwable ex) {
		StringBuilder sb = new StringBuilder();
		// The pattern gives local time to the second; the blank line appended after the header
		// separates it from the trace.
		sb.append("time: ").append(now("yyyy-MM-dd HH:mm:ss")).append('\n');
		sb.append("thread: ").append(thread == null ? "?" : thread.getName()).append('\n');
		sb.append("device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
				.append(", Android ").append(Build.VERSION.RELEASE)
				.append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
		if (mContext != null) {
			sb.append("app: ").append(mContext.getPackageName()).append(' ')
					.append(Util.getAppVersionName(mContext)).append('\n');
		}
		sb.append('\n');
		Writer trace = new StringWriter();
		PrintWriter pw = new PrintWriter(trace);
		// printStackTrace writes the exception with its causes into the string writer, so the file
		// holds the same trace as the log.
		ex.printStackTrace(pw);
		pw.close();
		sb.append(trace.toString());
		return sb.toString();
	}

	/**
	 * Writes files/crash/crash-<time>.log.
	 */
	private void saveReport(String report) throws IOException {
		if (mContext == null) {
			return;
		}
		File dir = new File(mContext.getFilesDir(), CRASH_DIR);
		// mkdirs also creates missing parents; a directory that neither exists nor can be made
		// ends the save quietly, and the report is still in the log.
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		// Milliseconds in the name keep two crashes within the same second from overwriting one
		// file.
		File file = new File(dir, "crash-" + now("yyyyMMdd-HHmmss-SSS") + ".log");
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			out.write(report);
		} finally {
			// close flushes the writer's buffered characters; if write throws, the stream is still
			// closed and the exception reaches the catch in uncaughtException.
			out.close();
		}
	}

	private static String now(String pattern) {
		// A new SimpleDateFormat on each call, since that class is not thread-safe and crashes
		// arrive on any thread; Locale.US keeps the digits in file names ASCII.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}
}
