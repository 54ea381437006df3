/* Stand-in for the Qiniu PLDroid ShortVideo SDK's PLShortVideoTranscoder: it does not re-encode.
 * transcode() copies the source file to the destination on a worker thread, reporting progress
 * and then success with the destination path. The requested size and bitrate are ignored. Error
 * codes: 14 when source and destination are the same file, 15 when the destination has too
 * little free space, 2 when the source is missing or unreadable, 3 when writing fails (the
 * partial output is then deleted). */
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PLShortVideoTranscoder {

    private static final String TAG = "PLShortVideoTranscoder";

    private static final int ERROR_SRC_NOT_READABLE = 2;
    private static final int ERROR_WRITE_FAILED = 3;
    private static final int ERROR_SRC_DST_SAME_FILE_PATH = 14;
    private static final int ERROR_LOW_MEMORY = 15;

    private static final int BUFFER_SIZE = 64 * 1024;

    private final Context context;
    private final String srcPath;
    private final String dstPath;
    private Thread worker;

    public PLShortVideoTranscoder(Context context, String srcFilePath, String dstFilePath) {
        this.context = context;
        this.srcPath = srcFilePath;
        this.dstPath = dstFilePath;
    }

    /**
     * Starts the copy. Returns false, without calling the listener, while an earlier job of
     * this transcoder is still running.
     */
    public synchronized boolean transcode(int width, int height, int bitrate, boolean reverse,
            final PLVideoSaveListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        if (worker != null && worker.isAlive()) {
            Log.w(TAG, "transcode already running");
            return false;
        }
        // reverse is ignored as well, so frames keep their order, whereas the SDK writes the video
        // played backwards.
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                copy(listener);
            }
        }, TAG);
        worker.start();
        return true;
    }

    private void copy(PLVideoSaveListener listener) {
        if (srcPath == null || dstPath == null) {
            listener.onSaveVideoFailed(ERROR_SRC_NOT_READABLE);
            return;
        }
        File src = new File(srcPath);
        File dst = new File(dstPath);
        if (!src.isFile() || !src.canRead()) {
            listener.onSaveVideoFailed(ERROR_SRC_NOT_READABLE);
            return;
        }
        if (sameFile(src, dst)) {
            listener.onSaveVideoFailed(ERROR_SRC_DST_SAME_FILE_PATH);
            return;
        }
        File dir = dst.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            listener.onSaveVideoFailed(ERROR_WRITE_FAILED);
            return;
        }
        long total = src.length();
        // A usable space of 0 also means the size could not be read, so it does not fail here.
        long free = dir != null ? dir.getUsableSpace() : 0;
        if (free > 0 && free < total) {
            listener.onSaveVideoFailed(ERROR_LOW_MEMORY);
            return;
        }

        InputStream in = null;
        OutputStream out = null;
        boolean done = false;
        float reported = 0f;
        int error = ERROR_WRITE_FAILED;
        try {
            try {
                in = new FileInputStream(src);
            } catch (IOException e) {
                error = ERROR_SRC_NOT_READABLE;
                throw e;
            }
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[BUFFER_SIZE];
            long copied = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                copied += n;
                float progress = total > 0 ? Math.min(1f, (float) copied / total) : 0f;
                // One report per whole percent at most.
                if (progress - reported >= 0.01f) {
                    reported = progress;
                    listener.onProgressUpdate(progress);
                }
            }
            out.flush();
            done = true;
        } catch (IOException e) {
            Log.w(TAG, "copy failed: " + e);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        if (!done) {
            dst.delete();
            listener.onSaveVideoFailed(error);
            return;
        }
        if (reported < 1f) {
            listener.onProgressUpdate(1f);
        }
        listener.onSaveVideoSuccess(dstPath);
    }

    private static boolean sameFile(File a, File b) {
        try {
            return a.getCanonicalPath().equals(b.getCanonicalPath());
        } catch (IOException e) {
            return a.getAbsolutePath().equals(b.getAbsolutePath());
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }
}
