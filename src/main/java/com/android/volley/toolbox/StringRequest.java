/*
 * Copyright (C) 2011 The Android Open Source Project
 *
 * Licensed under the Apache License, Version 2.0 (the "License");
 * you may not use this file except in compliance with the License.
 * You may obtain a copy of the License at
 *
 *      http://www.apache.org/licenses/LICENSE-2.0
 *
 * Unless required by applicable law or agreed to in writing, software
 * distributed under the License is distributed on an "AS IS" BASIS,
 * WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.
 * See the License for the specific language governing permissions and
 * limitations under the License.
 */

package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A canned request for retrieving the response body at a given URL as a String.
 */
public class StringRequest extends Request<String> {
    /**
     * Not final because onFinish clears it; deliverResponse checks for null before use.
     */
    private Listener<String> mListener;

    /** Form fields sent in the body of a POST or PUT request. */
    private final Map<String, String> mParams = new HashMap<String, String>();

    /**
     * Creates a new request with the given method.
     *
     * @param method the request {@link Method} to use
     * @param url URL to fetch the string at
     * @param listener Listener to receive the String response
     * @param errorListener Error listener, or null to ignore errors
     */
    public StringRequest(int method, String url, Listener<String> listener,
            ErrorListener errorListener) {
        // Only the success listener is held in this class; the error listener is passed to the
        // base Request.
        super(method, url, errorListener);
        mListener = listener;
    }

    /**
     * Creates a new GET request.
     *
     * @param url URL to fetch the string at
     * @param listener Listener to receive the String response
     * @param errorListener Error listener, or null to ignore errors
     */
    public StringRequest(String url, Listener<String> listener, ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    /**
     * Adds a form field to the request body; used only for POST and PUT requests.
     */
    public void addParam(String key, String value) {
        // Map.put: adding a key again replaces its earlier value, so each field holds one value.
        mParams.put(key, value);
    }

    @Override
    protected Map<String, String> getParams() {
        // Returns the live map, not a copy, so fields added after this call still show up in it.
        return mParams;
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        // Dropping the listener after the base class's finish work means the request no longer
        // references it, and a later deliverResponse does nothing.
        mListener = null;
    }

    @Override
    protected void deliverResponse(String response) {
        // Null once onFinish has run; the check keeps a late delivery from throwing.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // parseCharset picks the charset from the response headers; a name the platform does
            // not support throws and is handled below.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Decodes with the platform's default charset, so the body still becomes a String
            // instead of an error.
            parsed = new String(response.data);
        }
        // Cache fields come from the same headers, so the cache entry follows their caching rules.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
