/* Stand-in for the yanjun download framework's SiteFileFetch: downloads one SiteInfoBean over
 * HTTP(S) with HttpURLConnection into dir/fileName on a worker thread. A file already partly
 * there is resumed with a Range request when the server allows it, otherwise it is fetched
 * again from the start. The listener gets doPrecess(path, bytes so far, total bytes) as data
 * arrives (total is -1 while the server has not given a length) and doDone(path) at the end;
 * path is dir + "/" + fileName. siteStop() ends the transfer and leaves the partial file;
 * after a stop or a failure doDone is not called. */
package com.yanjun.framework.download;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SiteFileFetch {

    private static final String TAG = "SiteFileFetch";
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;
    private static final int BUFFER_SIZE = 32 * 1024;
    private static final long PROGRESS_INTERVAL_MS = 300;

    /**
     * Download callbacks, called on the download thread.
     */
    public interface OnDowningListerner {
        void doPrecess(String path, long len, long total);

        void doDone(String path);
    }

    private final SiteInfoBean bean;
    private final URL url;
    private final File file;
    private final String path;

    private volatile OnDowningListerner listener;
    private volatile boolean stopped;
    private volatile HttpURLConnection connection;
    private Thread worker;

    /**
     * Checks the URL and makes the target directory.
     *
     * @throws IOException when the URL is not an http or https URL, or the directory cannot be
     *     made
     */
    public SiteFileFetch(SiteInfoBean bean) throws IOException {
        if (bean == null || bean.siteUrl == null || bean.filePath == null || bean.fileName == null
                || bean.fileName.length() == 0) {
            throw new IOException("url, directory and file name are required");
        }
        this.bean = bean;
        this.url = new URL(bean.siteUrl);
        String protocol = url.getProtocol();
        if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
            throw new IOException("not an http url: " + bean.siteUrl);
        }
        File dir = new File(bean.filePath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create directory " + bean.filePath);
        }
        this.path = bean.filePath + "/" + bean.fileName;
        this.file = new File(dir, bean.fileName);
    }

    public void setOnDowningListerner(OnDowningListerner listener) {
        this.listener = listener;
    }

    /**
     * Starts the download thread. A second call, or a call after siteStop, does nothing.
     */
    public synchronized void start() {
        if (worker != null || stopped) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download();
                } catch (IOException e) {
                    if (!stopped) {
                        Log.w(TAG, "download of " + bean.siteUrl + " failed: " + e);
                    }
                }
            }
        }, TAG);
        worker.start();
    }

    /**
     * Stops the transfer; the bytes already written stay in the file.
     */
    public void siteStop() {
        stopped = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
        Thread t;
        synchronized (this) {
            t = worker;
        }
        if (t != null) {
            t.interrupt();
        }
    }

    private void download() throws IOException {
        long existing = file.isFile() ? file.length() : 0;
        HttpURLConnection c = open(existing);
        try {
            int code = c.getResponseCode();
            long total;
            boolean append;
            if (existing > 0 && code == 416) {
                // Nothing is left after the bytes we have, when they match the server's length.
                long serverTotal = totalFromContentRange(c.getHeaderField("Content-Range"));
                if (serverTotal == existing) {
                    report(existing, existing);
                    finish();
                    return;
                }
                c.disconnect();
                existing = 0;
                c = open(0);
                code = c.getResponseCode();
            }
            if (code == HttpURLConnection.HTTP_PARTIAL && existing > 0) {
                append = true;
                total = totalFromContentRange(c.getHeaderField("Content-Range"));
                if (total < 0) {
                    long rest = contentLength(c);
                    total = rest >= 0 ? existing + rest : -1;
                }
            } else if (code == HttpURLConnection.HTTP_OK) {
                append = false;
                existing = 0;
                total = contentLength(c);
            } else {
                throw new IOException("HTTP " + code + " for " + bean.siteUrl);
            }
            copy(c, append, existing, total);
        } finally {
            c.disconnect();
            connection = null;
        }
    }

    private HttpURLConnection open(long from) throws IOException {
        if (stopped) {
            throw new IOException("stopped");
        }
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setConnectTimeout(CONNECT_TIMEOUT_MS);
        c.setReadTimeout(READ_TIMEOUT_MS);
        c.setInstanceFollowRedirects(true);
        c.setRequestProperty("Accept-Encoding", "identity");
        if (from > 0) {
            c.setRequestProperty("Range", "bytes=" + from + "-");
        }
        connection = c;
        if (stopped) {
            c.disconnect();
            throw new IOException("stopped");
        }
        return c;
    }

    private void copy(HttpURLConnection c, boolean append, long done, long total)
            throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = c.getInputStream();
            out = new FileOutputStream(file, append);
            byte[] buffer = new byte[BUFFER_SIZE];
            long lastReport = 0;
            int n;
            while (!stopped && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                long now = System.currentTimeMillis();
                if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                    lastReport = now;
                    out.flush();
                    report(done, total);
                }
            }
            out.flush();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // the data is already written or the fetch failed
                }
            }
            if (out != null) {
                out.close();
            }
        }
        if (stopped) {
            return;
        }
        if (total >= 0 && done < total) {
            throw new IOException("connection closed at " + done + " of " + total + " bytes");
        }
        report(done, done);
        finish();
    }

    private void report(long len, long total) {
        OnDowningListerner l = listener;
        if (l != null && !stopped) {
            l.doPrecess(path, len, total);
        }
    }

    private void finish() {
        OnDowningListerner l = listener;
        if (l != null && !stopped) {
            l.doDone(path);
        }
    }

    private static long contentLength(HttpURLConnection c) {
        String value = c.getHeaderField("Content-Length");
        if (value == null) {
            return -1;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // "bytes 100-199/200" or "bytes */200" gives 200; anything else gives -1.
    private static long totalFromContentRange(String value) {
        if (value == null) {
            return -1;
        }
        int slash = value.lastIndexOf('/');
        if (slash < 0) {
            return -1;
        }
        try {
            return Long.parseLong(value.substring(slash + 1).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
