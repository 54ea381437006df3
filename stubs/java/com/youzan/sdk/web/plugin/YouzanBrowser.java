/* Stand-in for the Youzan shop SDK's YouzanBrowser: a WebView for the shop pages, with
 * JavaScript and DOM storage on and links kept inside the view. A page asks for the signed-in
 * user by calling window.YouzanJSBridge.getUserInfo(); that calls every subscribed UserInfoEvent
 * on the main thread, with this browser as the environment. */
package com.youzan.sdk.web.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youzan.sdk.web.bridge.IBridgeEnv;
import com.youzan.sdk.web.event.UserInfoEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class YouzanBrowser extends WebView implements IBridgeEnv {

    private static final String BRIDGE_NAME = "YouzanJSBridge";

    private final List<UserInfoEvent> userInfoEvents = new CopyOnWriteArrayList<UserInfoEvent>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public YouzanBrowser(Context context) {
        super(context);
        setUp();
    }

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public YouzanBrowser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    private void setUp() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    /**
     * Adds the event to those called when the page asks for the user; the same event is only
     * kept once.
     */
    public void subscribe(UserInfoEvent event) {
        if (event != null && !userInfoEvents.contains(event)) {
            userInfoEvents.add(event);
        }
    }

    /**
     * Goes back one page when there is one. Returns false when the view has no history, so the
     * caller can handle back itself.
     */
    public boolean pageGoBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    private void dispatchUserInfo() {
        for (UserInfoEvent event : userInfoEvents) {
            event.call(this);
        }
    }

    // Called from the page on a WebView thread; the events run on the main thread.
    private class Bridge {
        @JavascriptInterface
        public void getUserInfo() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchUserInfo();
                }
            });
        }
    }
}
