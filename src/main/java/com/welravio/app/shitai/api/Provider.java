/*
 * Sends one Volley GsonRequest and picks GET or POST by whether a JSON payload is given. It
 * reports through a ProviderListener: onGetStarted before queuing, then one onGetCompleted with a
 * success or failure ProviderResult, plus onDataChanged with the parsed object on success. The
 * listener is dropped once it has reported, so each new request needs setOnProvderListener called
 * again.
 */
package com.welravio.app.shitai.api;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.welravio.app.shitai.base.ProviderListener;
import com.welravio.app.shitai.bean.ProviderResult;

public class Provider<T> {

    /**
     * Shared by every request from this instance and cleared after the first completion, so a
     * second request still in flight finds no listener.
     */
    private ProviderListener<T> mListener;
    private Class<T> mClass;

    public void setOnProvderListener(ProviderListener<T> l) {
        this.mListener = l;
    }

    /**
     * Get the response from the specify URL.
     *
     * @param queue
     * @param url
     * @param clazz
     * @return the request
     */
    public Request<T> get(RequestQueue queue, final String url, final Class<T> clazz) {
        return get(queue, url, null, clazz);
    }
    /**
     * Post param to the server, and get the response.
     *
     * @param queue
     * @param url
     * @param jsonValue
     * @param clazz
     * @return the request
     */
    public Request<T> get(RequestQueue queue, final String url, String jsonValue, final Class<T> clazz) {

        int method = Request.Method.GET;
        boolean isPost;
        // A null or empty payload means GET; any other text, even "{}", means POST.
        if (jsonValue == null || jsonValue.equals("")) {
            isPost = false;
        } else {
            isPost = true;
        }
        if (isPost) {
            method = Request.Method.POST;
        }
        this.mClass = clazz;
        GsonRequest<T> request = new GsonRequest<T>(method, url, mClass,
                new Response.Listener<T>() {

                    @Override
                    public void onResponse(T response) {
                        if (mListener != null) {
                            // A null parsed response counts as a "no_data" failure, and
                            // onDataChanged is not called.
                            if (response == null) {
                                ProviderResult pr = new ProviderResult("failure", "no_data");
                                mListener.onGetCompleted(pr);
                            } else {
                                ProviderResult pr = new ProviderResult("success", "success");
                                mListener.onGetCompleted(pr);
                                mListener.onDataChanged(response);
                            }
                            mListener = null;
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mListener != null) {
                    // Every Volley error is reported as "net_error"; the error itself is not
                    // passed on.
                    ProviderResult pr = new ProviderResult("failure", "net_error");
                    mListener.onGetCompleted(pr);
                    mListener = null;
                }
            }
        });
        // The payload is attached under the key json.
        if (jsonValue != null)
            request.addParam("json", jsonValue);

        StringBuilder sb = new StringBuilder();
        sb.append(url);
        if (jsonValue != null)
            sb.append("?json=" + jsonValue);

        if (mListener != null) {
            mListener.onGetStarted();
        }

        // With a null queue nothing is sent and null is returned; the listener has already had
        // onGetStarted and hears nothing more.
        if (queue != null) {
            queue.add(request);
        } else {
            request = null;
        }

        return request;
    }

}
