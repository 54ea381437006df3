/*
 * Callback contract for a request: start, parsed success, or failure.
 */
package com.welravio.app.shitai.request;

import com.welravio.app.shitai.bean.ProviderResult;

public interface GetJsonListener<T> {
    void onStart();

    void onSuccess(T t);

    void onFailed(ProviderResult result);
}
