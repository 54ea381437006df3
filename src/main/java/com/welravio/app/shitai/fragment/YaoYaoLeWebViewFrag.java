/*
 * Runs a shake-to-draw lottery page. A WebView shows the URL from the arguments, and once a
 * current lottery is known, shaking the device plays a sound and calls the page's shake function.
 * On creation it checks a login preference. Without a login it starts LoginActivity with request
 * code 2; after RESULT_OK it continues as if logged in, otherwise it finishes. When logged in it
 * loads the page, reads the user id and fetches lottery content on its own Volley queue.
 * dealGetLottery picks the item whose activity window contains the current time and passes its
 * name and an API host to the page's show function. isReadyFlag and mCurItem, set there, control
 * what the shake handler does, and onDestroy releases the player, the listener and the queue.
 */
package com.welravio.app.shitai.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.login.LoginActivity;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.api.ShakeListener;
import com.welravio.app.shitai.base.BaseFragment;
import com.welravio.app.shitai.bean.category.CategoryTargetView;
import com.welravio.app.shitai.bean.content.Content;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.common.MyLog;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.common.TimeUtil;
import com.welravio.app.shitai.model.DataProviderContent;
import com.welravio.app.shitai.model.DataProviderListener;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.utils.ToastUtil;
import com.welravio.app.shitai.widget.LoadingView;

import java.util.Date;

public class YaoYaoLeWebViewFrag extends BaseFragment {

    private String mUrl = "";
    protected LoadingView mLoadingView;
    private ShakeListener mShakeListener = null;
    private MediaPlayer mediaPlayer;
    private RequestQueue mQueue;
    /**
     * Set true only in onDestroy, so shakes that arrive during teardown are ignored.
     */
    private boolean isWaitingFlag = false;
    /**
     * Becomes true only when dealGetLottery finds a lottery whose window contains the current
     * time; until then shakes are ignored.
     */
    private boolean isReadyFlag = false;
    private WebView mWebView;
    /**
     * The lottery whose id is sent with each shake; null when no activity is running.
     */
    private ContentItem mCurItem;
    private String uId = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mUrl = getArguments().getString("INTENT_KEY_PARAM");
        // The queue is created here and stopped in onDestroy.
        mQueue = Volley.newRequestQueue(getActivity());
        Log.d("devtag", "yaoyaole Url=" + mUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.content_fragment_webview, null);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listener is installed before the player exists; this is harmless, because shakes are
        // ignored until isReadyFlag is set after the lottery response.
        initShakeListener();
        mediaPlayer = MediaPlayer.create(getActivity(),
                R.raw.yaoyaole);

        View view = getView();
        mLoadingView = (LoadingView) view
                .findViewById(R.id.id_content_loading_view);
        mLoadingView.setBackgroundColor(getActivity().getResources().getColor(
                R.color.transparent));

        mWebView = (WebView) view.findViewById(R.id.id_content_webview_view);
        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        // Unlike the no-cache setting used elsewhere, this page follows normal cache rules.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                    String url) {
                // Every link the page follows stays inside this WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url,
                    Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mLoadingView.setStatus(LoadingView.STATUS_LOADING);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (!isViewDestroyed()) {
                    mLoadingView.setStatus(LoadingView.STATUS_NULL);
                    ToastUtil.showToast(mActivity, R.string.net_error,
                            R.drawable.ic_toast_sad);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!isViewDestroyed()) {
                    mLoadingView.setStatus(LoadingView.STATUS_NULL);
                    MyLog.d("Web onPageFinished url = " + url);
                }

            }

        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                MyLog.d("Web loading progress=" + newProgress);
            }
        });

        // Turns off the zoom controls that were enabled above, so the final state is off.
        setWebViewZoom(false);

        PreferenceUtil util = PreferenceUtil
                .getInstance(getActivity());
        boolean isLogin = util
                .getBoolean("preference_key_is_login");
        // Request code 2 is matched in onActivityResult, which resumes this same path after a
        // successful login.
        if (!isLogin) {
            startActivityForResult(
                    new Intent(getActivity(), LoginActivity.class),
                    2);
        } else {
            mWebView.loadUrl(mUrl);
            // The user id is read before the lottery request, so it is set by the time a shake can
            // pass the ready check.
            uId = util
                    .getString("preference_user_id");
            getLottery();
        }
    }

    private void getLottery() {
        // Asks for menu "lottery" with id "all", starting at page 0.
        CategoryTargetView item = new CategoryTargetView();
        item.setMenuId("lottery");
        item.setId("all");
        DataProviderContent.getInstance().getContent(mQueue,
                new DataProviderListener<Content>() {
                    @Override
                    public void onGetStarted() {
                        mLoadingView.setStatus(LoadingView.STATUS_LOADING);
                    }

                    @Override
                    public void onGetCompleted(GetDataResult result,
                            Content data) {
                        // Results that arrive after the view is gone are dropped.
                        if (!isViewDestroyed()) {
                            mLoadingView.setStatus(LoadingView.STATUS_NULL);
                            if (result.isSuccess()) {

                                dealGetLottery(data);
                            } else {
                                ToastUtil.showToast(mActivity, R.string.net_error,
                                        R.drawable.ic_toast_sad);
                            }
                        }
                    }
                }, item, 0);
    }

    private void dealGetLottery(Content data) {
        // A null response or body is reported like a network error.
        if (data == null || data.getContent() == null) {
            ToastUtil.showToast(mActivity, R.string.net_error, R.drawable.ic_toast_sad);
            return;
        }
        ContentItem[] items = data.getContent().getItems();
        if (items != null && items.length != 0) {

            ContentItem item = getCurrentActivityItem(items);
            String activityName;
            // When no lottery is running, a placeholder name is shown, isReadyFlag stays unchanged
            // and mCurItem becomes null.
            if (item == null) {
                activityName = "没有活动!";
            } else {
                activityName = item.getColumnName();
                isReadyFlag = true;
            }

            String host = ConfigManager.instance().getUrlById("feed.pre.api.url");
            // Both arguments go into single-quoted JavaScript string literals in a call to the
            // page's show function.
            mWebView.loadUrl("javascript:show('" + escapeJs(activityName) + "','" + host
                    + "')");

            mCurItem = item;
        } else {
            ToastUtil.showToast(mActivity, R.string.net_error, R.drawable.ic_toast_sad);
        }
    }

    // 转义后再放进 JS 单引号字符串
    private static String escapeJs(String value) {
        // A null value comes back as null and is joined into the script as the text "null".
        // Example: a\b'c becomes a\\b\'c.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * The bounds are strict: a current time exactly equal to the begin or end time does not match.
     * The first match in array order wins.
     */
    private ContentItem getCurrentActivityItem(ContentItem[] items) {
        Date curDate = new Date();
        for (ContentItem item : items) {
            Date beginTime = TimeUtil.strToDate(item
                    .getActivityBeginTime());
            Date endTime = TimeUtil.strToDate(item
                    .getActivityEndTime());
            if (curDate.compareTo(beginTime) > 0
                    && curDate.compareTo(endTime) < 0) {
                return item;
            }
        }
        return null;
    }

    private void initShakeListener() {

        mShakeListener = new ShakeListener(getActivity());
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            @Override
            public void onShake() {
                // Both flags are checked before acting, and the sound starts only when it is not
                // already playing, so rapid shakes do not restart it.
                if (isReadyFlag && !isWaitingFlag) {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }

                    ConfigManager.instance().getUrlById("feed.pre.api.url");
                    // Calls the page's shake function with the user id and the current lottery id,
                    // escaped for single-quoted JavaScript strings.
                    mWebView.loadUrl("javascript:shake('" + escapeJs(uId) + "','"
                            + escapeJs(mCurItem.getId()) + "')");
                }
            }
        });
    }

    public void setWebViewZoom(boolean flag) {
        mWebView.getSettings().setBuiltInZoomControls(flag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sound is stopped only when it is playing, then released in every case.
        if(mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        mediaPlayer = null;
        isWaitingFlag = true;
        mShakeListener.stop();
        mShakeListener = null;
        if (mQueue != null) {
            mQueue.stop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 is handled. RESULT_OK repeats the logged-in path, and any other
        // result closes the host activity.
        switch (requestCode) {
            case 2: {
                if (resultCode == Activity.RESULT_OK) {
                    mWebView.loadUrl(mUrl);
                    uId = PreferenceUtil.getInstance(
                            getActivity()).getString(
                            "preference_user_id");
                    getLottery();
                    break;
                } else {
                    getActivity().finish();
                }
            }
        }
    }
}
