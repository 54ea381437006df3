/*
 * A singleton, created on first use, that owns a daemon pool of four threads, a Handler on the
 * main looper and one Gson. postAsyn and postAsynWithHeader report onStart through runOnMain and
 * queue execute() on the pool. execute() writes a URL-encoded form over HttpURLConnection, reads
 * the answer and hands each outcome to succeed or fail, which deliver it on the main thread. At
 * most four requests run at once, and later ones wait in the pool's queue.
 */
package com.welravio.app.shitai.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.welravio.app.shitai.bean.ProviderResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Posts form fields off the main thread and maps the JSON answer with Gson into the given class.
 * The listener hears onStart before the request goes out, then on the main thread either
 * onSuccess with the bean (whatever status the bean itself carries; callers check it) or
 * onFailed with a ProviderResult whose status is "no_data" (an empty answer) or "net_error" (no
 * answer, an HTTP error or an answer that is not the expected JSON).
 */
public class OkHttpManager {

    /**
     * Status strings carried by the ProviderResult that onFailed receives.
     */
    private static final String STATUS_NO_DATA = "no_data";
    private static final String STATUS_NET_ERROR = "net_error";

    /**
     * Applied separately to connecting and to reading, so a whole request can take longer than 15
     * seconds.
     */
    private static final int TIMEOUT_MS = 15000;
    private static final String CHARSET = "UTF-8";

    /**
     * Guarded by the synchronized getInstance and kept for the life of the process.
     */
    private static OkHttpManager instance;

    private final ExecutorService mExecutor;
    private final Handler mHandler;
    private final Gson mGson;

    private OkHttpManager() {
        mExecutor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            // Only changed inside the synchronized newThread, so thread names stay unique:
            // OkHttpManager-1, OkHttpManager-2 and so on.
            private int count = 0;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "OkHttpManager-" + (++count));
                // Requests in flight never keep the process alive.
                thread.setDaemon(true);
                return thread;
            }
        });
        mHandler = new Handler(Looper.getMainLooper());
        mGson = new Gson();
    }

    public static synchronized OkHttpManager getInstance() {
        if (instance == null) {
            instance = new OkHttpManager();
        }
        return instance;
    }

    /**
     * POSTs params as form fields to url and answers through listener with a clazz bean.
     */
    public <T> void postAsyn(String url, Map<String, String> params, GetJsonListener<T> listener,
            Class<T> clazz) {
        postAsynWithHeader(url, params, null, listener, clazz);
    }

    /**
     * As postAsyn, with headers (e.g. Authorization) set on the request; a null header value is
     * left out.
     */
    public <T> void postAsynWithHeader(final String url, final Map<String, String> params,
            final Map<String, String> headers, final GetJsonListener<T> listener,
            final Class<T> clazz) {
        // From the main thread onStart runs before this method returns. From another thread it is
        // posted, and because results are posted later to the same main-thread queue, it still
        // arrives first.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                execute(url, params, headers, listener, clazz);
            }
        });
    }

    private <T> void execute(String url, Map<String, String> params, Map<String, String> headers,
            GetJsonListener<T> listener, Class<T> clazz) {
        if (TextUtils.isEmpty(url)) {
            // No URL yet, e.g. an API made before the config arrived.
            fail(listener, STATUS_NET_ERROR, "网络连接失败");
            return;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=" + CHARSET);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // Headers are set after Content-Type, so a caller's own Content-Type header
                    // replaces the form type.
                    if (header.getKey() != null && header.getValue() != null) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            // The body is encoded and measured before the stream opens, so the declared fixed
            // length equals the bytes written; a null or empty map sends a zero-length body.
            byte[] body = encodeForm(params).getBytes(CHARSET);
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }

            // Only 2xx counts: a 204 gets past here and then fails as no_data because its body is
            // empty, while a 401 takes the error branch.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                // An error answer may still carry the server's message, e.g. an expired token.
                String errorBody = readQuietly(conn.getErrorStream());
                fail(listener, STATUS_NET_ERROR, messageOf(errorBody, "网络连接失败"));
                return;
            }
            String text = read(conn.getInputStream());
            if (text.trim().length() == 0) {
                fail(listener, STATUS_NO_DATA, "暂无数据");
                return;
            }
            // Gson gives null for a body like "null"; a body that is not JSON of the expected
            // shape throws JsonParseException, which is caught below.
            T bean = mGson.fromJson(text, clazz);
            if (bean == null) {
                fail(listener, STATUS_NO_DATA, "暂无数据");
            } else {
                succeed(listener, bean);
            }
        } catch (JsonParseException e) {
            // JsonParseException is a RuntimeException, so its handler has to come before the
            // broad one further down.
            fail(listener, STATUS_NET_ERROR, "网络连接失败");
        } catch (IOException e) {
            fail(listener, STATUS_NET_ERROR, "网络连接失败");
        } catch (RuntimeException e) {
            // E.g. a malformed URL scheme or a security refusal: still reported, never thrown on
            // a worker thread.
            fail(listener, STATUS_NET_ERROR, "网络连接失败");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private <T> void succeed(final GetJsonListener<T> listener, final T bean) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess(bean);
                }
            }
        });
    }

    private void fail(final GetJsonListener<?> listener, final String status, final String message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailed(new ProviderResult(status, message));
                }
            }
        });
    }

    /**
     * Runs at once on the main thread, so onStart comes before anything the caller does next;
     * from any other thread it is posted.
     */
    private void runOnMain(Runnable r) {
        // Comparing loopers separates the main thread from every other thread, including pool
        // workers, where myLooper is null.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }

    private static String encodeForm(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Pairs with a null key or value are left out entirely; e.g. {a=1, b=null} encodes
                // as a=1.
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder turns a space into + and & into %26, so a value cannot split the
                // form.
                sb.append(URLEncoder.encode(entry.getKey(), CHARSET));
                sb.append('=');
                sb.append(URLEncoder.encode(entry.getValue(), CHARSET));
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            // The bytes are collected whole and decoded once as UTF-8, so a multi-byte character
            // split across two 4096-byte reads stays intact.
            return new String(bytes.toByteArray(), CHARSET);
        } finally {
            in.close();
        }
    }

    /**
     * Used for the error body, where a failed read must not hide the HTTP failure that is already
     * known.
     */
    private static String readQuietly(InputStream in) {
        try {
            return read(in);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The "message" of a JSON error answer, or fallback.
     */
    private static String messageOf(String body, String fallback) {
        if (body == null || body.trim().length() == 0) {
            return fallback;
        }
        try {
            // A missing key yields null and so the fallback, e.g. for {"code":1}; a body that is
            // not a JSON object, such as an HTML error page, throws and also gets the fallback.
            String message = new JSONObject(body).optString("message", null);
            return TextUtils.isEmpty(message) ? fallback : message;
        } catch (JSONException e) {
            return fallback;
        }
    }
}
