/*
 * Callback pair: a start notice, then completion with status and typed data.
 */
package com.welravio.app.shitai.net;

public interface GetDataListener<T> {
    void onGetStarted();

    void onGetCompleted(GetDataResult result, T data);
}
