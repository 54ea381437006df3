package com.alnonia.tracker;

import android.util.Log;
import android.util.Pair;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;

import javax.net.ssl.HttpsURLConnection;

/**
 * 事件上传
 *
 * Queues events and uploads them from its own background thread.
 *
 */

final class EventUploader {
    /**
     * Holds at most 1000 items; offer() drops new events silently once it is full.
     */
    private ArrayBlockingQueue<Pair<String, Long>> queue = new ArrayBlockingQueue<>(1000, true);
    private boolean debug;
    private String url;
    /**
     * The empty query marks "nothing in flight", so an enqueued empty query would be sent but then
     * read as free.
     */
    private static final Pair<String, Long> EMPTY_ITEM = new Pair<>("", 0L);
    private Pair<String, Long> current;

    /**
     * Instantiates a new Sender.
     *
     * @param url the base URL events are sent to
     * @param debug debugging mode, events are logged instead of sent
     */

    public EventUploader(String url, boolean debug) {
        this.url = url;
        this.debug = debug;
        current = EMPTY_ITEM;
        new Thread() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // A failed item stays in current and blocks the queue until it is sent.
                        if (current.first.equals(""))
                            current = queue.take();

                        // keep retrying the same item once per second until it is sent
                        if (send(current))
                            current = EMPTY_ITEM;
                        else
                            Thread.sleep(1000);
                    } catch (Exception ignore) {
                    }
                }
            }
        }.start();
    }

    /**
     * Enqueue.
     *
     * @param query the query string
     * @param timestamp the timestamp
     */
    protected final void enqueue(String query, long timestamp) {
        queue.offer(new Pair<>(query, timestamp));
    }

    private boolean send(Pair<String, Long> item) {
        // Delay is how long the event waited: timestamp 1000 sent at 4000 gives gsdelay=3000.
        long delay = System.currentTimeMillis() - item.second;
        // item.first must start with "&" to form a valid query string.
        String query = url + "?gsdelay=" + delay + item.first;
        if (query.length() > 2000) {
            query = query.substring(0, 2000);
            // a cut inside a "%XX" escape leaves a URL no collector accepts, retried for ever
            int percent = query.lastIndexOf('%');
            if (percent > query.length() - 3)
                query = query.substring(0, percent);
        }
        if (debug) {
            Log.i("ALNONIA", query);
            return true;
        } else {
            URL url;
            HttpURLConnection conn = null;
            try {
                url = new URL(query);
            } catch (MalformedURLException e) {
                Log.e("ALNONIA", "URL ERROR", e);
                // Returns true so a malformed URL is dropped instead of retried forever.
                return true;
            }
            try {
                if (url.getProtocol().toLowerCase().equals("https")) {
                    conn = (HttpsURLConnection) url.openConnection();
                } else
                    conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                int code = conn.getResponseCode();
                if (code < 400)
                    conn.getInputStream().close();
                // Any 2xx status counts as sent and a permanent 4xx rejection is dropped; any other
                // response or an exception causes a retry.
                return code / 100 == 2 || (code / 100 == 4 && code != 408 && code != 429);
            } catch (Exception ignore) {
                return false;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
