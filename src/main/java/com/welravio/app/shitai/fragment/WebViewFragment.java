package com.welravio.app.shitai.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.orhanobut.logger.Logger;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.api.ShakeListener;
import com.welravio.app.shitai.base.BaseFragment;
import com.welravio.app.shitai.common.ShareCommon;
import com.welravio.app.shitai.utils.ToastUtil;
import com.welravio.app.shitai.widget.LoadingView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebViewFragment extends BaseFragment {

    /**
     * The empty default is replaced in onAttach and becomes null when the argument is missing,
     * which sends onActivityCreated to getWebLink.
     */
    private String mUrl = "";
    protected WebView mWebView;
    protected LoadingView mLoadingView;
    private ShakeListener mShakeListener = null;
    private String mId;

    /**
     * These three strings are only passed on to the share dialog as context for the share.
     */
    private String mPageTitle;
    private String mBasePage;
    private String mTabTitle;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mUrl = getArguments().getString("INTENT_KEY_PARAM");
        mId = getArguments().getString("intent_key_param_id");
        mBasePage = getArguments().getString("page");
        mPageTitle = getArguments().getString("pagetTitle");
        mTabTitle = getArguments().getString("tabTitle");

        if ("vote".equalsIgnoreCase(mId)) {
            TelephonyManager te = (TelephonyManager) getActivity()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = te.getDeviceId();
            mUrl = mUrl + "?terminal=android" + "&deviceId=" + imei;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy, and the loading view is reset
        // afterwards.
        mWebView.destroy();
        mWebView = null;

        super.onDestroy();

        mLoadingView.setStatus(LoadingView.STATUS_NULL);
        mLoadingView = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // resumeTimers and pauseTimers act on JavaScript timers for every WebView in the process,
        // not just this one, so the two calls must stay paired.
        mWebView.onResume();
        mWebView.resumeTimers();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
        mWebView.pauseTimers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout parameters are not applied to the
        // root view.
        View v = inflater.inflate(R.layout.content_fragment_webview, null);
        return v;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initWebview();

        // Only a missing argument gives null; an empty string is still passed to loadUrl.
        if (mUrl == null) {
            getWebLink();
        } else {
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * Hook called when no URL argument was supplied; here it does nothing.
     */
    protected void getWebLink() {

    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    protected void initWebview() {
        View view = getView();
        mLoadingView = (LoadingView) view
                .findViewById(R.id.id_content_loading_view);
        mLoadingView.setBackgroundColor(getActivity().getResources().getColor(
                R.color.transparent));
        mWebView = (WebView) view.findViewById(R.id.id_content_webview_view);

        mWebView.getSettings().setDefaultTextEncodingName("utf-8");

        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        // Pages are always fetched from the network, never from the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        // Mixed-content mode exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(0);
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                    String url) {
                if (url.startsWith("share://")) {
                    toShareContent(url.substring("share://".length()));
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url,
                    Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Loading is shown at each page start and cleared on finish or error.
                mLoadingView.setStatus(LoadingView.STATUS_LOADING);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Callbacks can arrive after the view is torn down, when the loading view and
                // activity should not be touched.
                if (!isViewDestroyed()) {
                    mLoadingView.setStatus(LoadingView.STATUS_NULL);
                    ToastUtil.showToast(mActivity, R.string.net_error,
                            R.drawable.ic_toast_sad);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!isViewDestroyed())
                    mLoadingView.setStatus(LoadingView.STATUS_NULL);
            }

        });

        // Progress events are passed straight to the default behaviour.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        // 以 android_js_interface 为名把接口对象注入页面
        AndroidJSInterface ajsi = new AndroidJSInterface(getActivity());
        // The name given to the page comes from getInterface.
        mWebView.addJavascriptInterface(ajsi, ajsi.getInterface());
    }

    public void goBack() {
        Logger.d("webview:" + mWebView.getUrl());
        // Back navigation walks the WebView history first and closes the host activity only when
        // there is no earlier page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            getActivity().finish();
        }
    }

    public void setWebViewZoom(boolean flag) {
        mWebView.getSettings().setBuiltInZoomControls(flag);
    }

    public void toShareContent(String url) {
        url = url.trim();
        try {
            url = URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String shareUrl = "";
        String imgUrl = "";
        String title = "";
        String content = "";
        int idx = url.indexOf('?');
        // A link without '?' opens no share dialog.
        if (idx != -1) {
            shareUrl = url.substring(0, idx);
            String querystr = url.substring(idx + 1);
            if (querystr != null) {
                String[] params = querystr.split("&");
                for (String str : params) {
                    // Keys are matched by prefix, and substring strips the "key=" part; a key that
                    // is absent leaves its value empty.
                    if (str.startsWith("image")) {
                        imgUrl = str.substring("image=".length());
                    } else if (str.startsWith("text")) {
                        content = str.substring("text=".length());
                    } else if (str.startsWith("title")) {
                        title = str.substring("title=".length());
                    }
                }
            }
            ShareCommon.getInstance().showShareNormal(getActivity(), shareUrl,
                    title, content, imgUrl, mBasePage, mPageTitle, mTabTitle);
        }
    }

    public class AndroidJSInterface {
        private Context mContext;

        public AndroidJSInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void showResult(String result) {
        }

        /**
         * Also called from Java to get the name under which this object is registered.
         */
        @JavascriptInterface
        public String getInterface() {
            return "android_js_interface";
        }

    }
}
