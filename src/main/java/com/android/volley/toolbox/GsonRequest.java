/*
 * Fetches a URL through Volley and maps the response body to an instance of the given class with
 * Gson. addParam fills the map that the base Request reads through getParams to build a form body.
 * parseNetworkResponse decodes and maps the body, deliverResponse passes the result on, and
 * onFinish drops the listener so any later delivery does nothing.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A request whose response body is parsed with Gson into an object of the given class.
 *
 * @param <T> The type of the parsed response.
 */
public class GsonRequest<T> extends Request<T> {
    /**
     * Shared by every request; Gson keeps no per-call state.
     */
    private static final Gson GSON = new Gson();

    private final Class<T> mClazz;
    private Listener<T> mListener;

    /** Form fields sent in the body of a POST or PUT request. */
    private final Map<String, String> mParams = new HashMap<String, String>();

    /**
     * Creates a new request with the given method.
     *
     * @param method the request {@link Method} to use
     * @param url URL to fetch the JSON from
     * @param clazz Class the JSON response is parsed into
     * @param listener Listener to receive the parsed response
     * @param errorListener Error listener, or null to ignore errors
     */
    public GsonRequest(int method, String url, Class<T> clazz, Listener<T> listener,
            ErrorListener errorListener) {
        super(method, url, errorListener);
        mClazz = clazz;
        mListener = listener;
    }

    /**
     * Adds a form field to the request body; used only for POST and PUT requests.
     */
    public void addParam(String key, String value) {
        // Repeating a key replaces its earlier value.
        mParams.put(key, value);
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        // Releases the caller's listener once the request ends; deliverResponse then skips
        // delivery.
        mListener = null;
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, with UTF-8 when none is given.
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // Cache headers are parsed so Volley can store and expire the result.
            return Response.success(GSON.fromJson(json, mClazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name or malformed JSON both reach the error listener as a
            // ParseError.
            return Response.error(new ParseError(e));
        } catch (JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }
}
