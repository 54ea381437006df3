/*
 * Single-method callback that passes the clicked poll's content string and its list position.
 */
package com.welravio.app.shitai.interfaces;

public interface OnPollingActionListener {


    /**
     * 点击按钮触发投票功能
     */
    public void onPollClick(String content, int position);
}
