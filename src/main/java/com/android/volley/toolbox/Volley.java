/*
 * Copyright (C) 2012 The Android Open Source Project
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

import android.content.Context;

import com.android.volley.Network;
import com.android.volley.RequestQueue;

import java.io.File;

/**
 * Builds started RequestQueues. Every public overload ends in the private four-argument
 * newRequestQueue, which takes a directory under the app's cache dir and a disk cache size.
 */
public class Volley {

    /** Default on-disk cache directory. */
    private static final String DEFAULT_CACHE_DIR = "volley";

    /** On-disk cache directory of the queue made by {@link #newRequestQueueJson(Context)}. */
    private static final String JSON_CACHE_DIR = "volley_json";

    /**
     * Returns the default {@link HttpStack}. The app's minimum SDK is above 9, where
     * HttpUrlConnection is reliable, so this is always a {@link HurlStack}.
     *
     * @param context A {@link Context}; unused, kept for the callers.
     * @return A new {@link HttpStack}.
     */
    public static HttpStack getDefalutStack(Context context) {
        // Returns a new HurlStack on each call, so queues built by separate calls never share a
        // stack instance.
        return new HurlStack();
    }

    /**
     * Creates a default instance of the worker pool and calls {@link RequestQueue#start()} on it.
     * You may set a maximum size of the disk cache in bytes.
     *
     * @param context A {@link Context} to use for creating the cache dir.
     * @param stack An {@link HttpStack} to use for the network, or null for default.
     * @param maxDiskCacheBytes the maximum size of the disk cache, in bytes. Use -1 for default size.
     * @return A started {@link RequestQueue} instance.
     */
    public static RequestQueue newRequestQueue(Context context, HttpStack stack, int maxDiskCacheBytes) {
        // A null stack means the default one; a caller's stack is wrapped in BasicNetwork as
        // given.
        if (stack == null) {
            stack = getDefalutStack(context);
        }
        // Always the shared default directory; only newRequestQueueJson uses another one.
        return newRequestQueue(context, new BasicNetwork(stack), DEFAULT_CACHE_DIR,
                maxDiskCacheBytes);
    }

    /**
     * Creates a default instance of the worker pool and calls {@link RequestQueue#start()} on it.
     * You may set a maximum size of the disk cache in bytes.
     *
     * @param context A {@link Context} to use for creating the cache dir.
     * @param maxDiskCacheBytes the maximum size of the disk cache, in bytes. Use -1 for default size.
     * @return A started {@link RequestQueue} instance.
     */
    public static RequestQueue newRequestQueue(Context context, int maxDiskCacheBytes) {
        // Passes null so the default stack is chosen, with the caller's size kept.
        return newRequestQueue(context, (HttpStack) null, maxDiskCacheBytes);
    }

    /**
     * Creates a default instance of the worker pool and calls {@link RequestQueue#start()} on it.
     *
     * @param context A {@link Context} to use for creating the cache dir.
     * @param stack An {@link HttpStack} to use for the network, or null for default.
     * @return A started {@link RequestQueue} instance.
     */
    public static RequestQueue newRequestQueue(Context context, HttpStack stack)
    {
    	// Passing -1 asks for the cache's default size, as the <= -1 test in the private overload
    	// shows.
    	return newRequestQueue(context, stack, -1);
    }

    /**
     * Creates a default instance of the worker pool over the given {@link Network}, caching in
     * the default cache dir, and calls {@link RequestQueue#start()} on it.
     *
     * @param context A {@link Context} to use for creating the cache dir.
     * @param network The {@link Network} that performs the requests.
     * @return A started {@link RequestQueue} instance.
     */
    public static RequestQueue newRequestQueue(Context context, Network network) {
        // The network is used as given, with no stack wrapping; the cache uses the default
        // directory and size.
        return newRequestQueue(context, network, DEFAULT_CACHE_DIR, -1);
    }

    /**
     * Creates a default instance of the worker pool and calls {@link RequestQueue#start()} on it.
     *
     * @param context A {@link Context} to use for creating the cache dir.
     * @return A started {@link RequestQueue} instance.
     */
    public static RequestQueue newRequestQueue(Context context) {
        // The cast is needed: a bare null would match both the HttpStack and Network two-argument
        // overloads and would not compile.
        return newRequestQueue(context, (HttpStack) null);
    }

    /**
     * Creates a default instance of the worker pool with its own disk cache dir,
     * {@code volley_json}, and calls {@link RequestQueue#start()} on it.
     *
     * @param context A {@link Context} to use for creating the cache dir.
     * @return A started {@link RequestQueue} instance.
     */
    public static RequestQueue newRequestQueueJson(Context context) {
        // Same default stack and size as newRequestQueue(Context), but the cache lives in
        // volley_json, so its entries never mix with the default queue's.
        return newRequestQueue(context, new BasicNetwork(getDefalutStack(context)), JSON_CACHE_DIR,
                -1);
    }

    private static RequestQueue newRequestQueue(Context context, Network network,
            String cacheDirName, int maxDiskCacheBytes) {
        // The path is relative to context.getCacheDir(), so "volley" becomes <cache dir>/volley.
        // Two queues given the same name share one directory on disk.
        File cacheDir = new File(context.getCacheDir(), cacheDirName);

        RequestQueue queue;
        // Any value of -1 or below selects the default-sized cache; 0 and up are taken as a byte
        // limit, so 0 gives a zero-byte limit rather than the default.
        if (maxDiskCacheBytes <= -1)
        {
        	// No maximum size specified
        	queue = new RequestQueue(new DiskBasedCache(cacheDir), network);
        }
        else
        {
        	// Disk cache size specified
        	queue = new RequestQueue(new DiskBasedCache(cacheDir, maxDiskCacheBytes), network);
        }

        // The queue is started before it is returned, so callers can add requests right away. Each
        // call builds and starts a new queue; none is reused.
        queue.start();

        return queue;
    }

}
