/*
 * Each get or post builds one GsonRequest whose two Volley callbacks both end in complete(), which
 * reports to the listener and then clears it. Because that one listener field is shared by every
 * call and emptied after the first report, set it again before each get or post. An instance
 * reused without a new listener still sends its request but reports nothing.
 */
package com.welravio.app.shitai.net;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches one JSON answer through Volley and maps it with Gson into T. The listener hears
 * onGetStarted when the request is queued, then once onGetCompleted: SUCCESS with the bean, or
 * FAILURE with null when the answer was empty ("no_data") or the request failed ("net_error").
 */
public class GetJsonData<T> {

    /**
     * Set before get or post; complete() clears it, so it hears at most one completion.
     */
    private GetDataListener<T> mListener;

    public void setOnGetDataListener(GetDataListener<T> l) {
        this.mListener = l;
    }

    /**
     * POSTs params as form fields to url.
     */
    public void post(RequestQueue queue, String url, Map<String, String> params, Class<T> clazz) {
        GsonRequest<T> request = newRequest(Request.Method.POST, url, clazz);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                request.addParam(entry.getKey(), entry.getValue());
            }
        }
        // Every POST to the feed goes to the same URL and differs only in its body, so an answer
        // must never be served from Volley's cache, which keys by URL.
        request.setShouldCache(false);
        send(queue, request);
    }

    /**
     * GETs url.
     */
    public void get(RequestQueue queue, String url, Class<T> clazz) {
        send(queue, newRequest(Request.Method.GET, url, clazz));
    }

    /**
     * A new mutable map holding one form field, e.g. ("json", body).
     */
    public static Map<String, String> getPostParam(String key, String value) {
        // Returns a plain HashMap, so more fields can be put into it before it is handed to post.
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        return map;
    }

    private GsonRequest<T> newRequest(int method, String url, Class<T> clazz) {
        return new GsonRequest<T>(method, url, clazz, new Response.Listener<T>() {

            @Override
            public void onResponse(T response) {
                // A null bean is reported as a failure, so a listener that hears SUCCESS can rely
                // on non-null data.
                if (response == null) {
                    complete(new GetDataResult(GetDataResult.FAILURE, "no_data"), null);
                } else {
                    complete(new GetDataResult(GetDataResult.SUCCESS), response);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                complete(new GetDataResult(GetDataResult.FAILURE, "net_error"), null);
            }
        });
    }

    private void send(RequestQueue queue, GsonRequest<T> request) {
        // Reported on the calling thread and before the queue check.
        if (mListener != null) {
            mListener.onGetStarted();
        }
        // Without a queue (the screen has already released it) nothing is sent and nothing more
        // is reported.
        if (queue != null) {
            queue.add(request);
        }
    }

    /**
     * Reports once; the listener is dropped afterwards, as api.Provider does.
     */
    private void complete(GetDataResult result, T data) {
        // The field is cleared before the call, so a listener that sets itself again from
        // onGetCompleted and starts another fetch keeps its new registration.
        GetDataListener<T> listener = mListener;
        mListener = null;
        if (listener != null) {
            listener.onGetCompleted(result, data);
        }
    }
}
