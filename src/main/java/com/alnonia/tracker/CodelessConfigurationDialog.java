/*
 * Shows a full-screen AlertDialog containing a WebView that loads the codeless configuration page
 * from the config manager's protocol and host, with the caller's query string appended. Before
 * loading, it clears the WebView cookies and sets one cookie holding the session token for the
 * page's host. The page reads the app version, the current page's class name and the two Base64
 * screenshots stored in ImageData through JsToNative. The page's save call refetches the
 * configuration and closes the dialog. Navigation is kept on the configuration host, and SSL
 * errors cancel the load.
 */
package com.alnonia.tracker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Full-screen dialog that loads the codeless configuration page in a WebView and exposes
 * JsToNative to it as "alnoniaNative".
 */
final class CodelessConfigurationDialog extends AlertDialog {
    /** Instantiates a new Codeless configuration dialog. */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    CodelessConfigurationDialog(Context context, String queryString) {
        // DialogWhenLarge is a full-screen theme on small screens; show later forces full size on
        // every screen.
        super(context, android.R.style.Theme_DeviceDefault_DialogWhenLarge);
        final String configUrl = ConfigManager2.Singleton.instance.protocol + ConfigManager2.Singleton.instance.host + "/WebPicker/appCodelessConfig.html";
        // Drops the scheme so the split below can take the host, with any port, as the cookie
        // domain; a protocol without "://" makes index 1 throw.
        String frontUrl = configUrl.split("://")[1];

        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        // Clears every WebView cookie in the app, not only this host's, before the ticket cookie
        // is set.
        cookieManager.removeAllCookie();

        String domain = frontUrl.split("/")[0];
        String value = "X-Alnonia-FullTicketId=" + ConfigManager2.Singleton.instance.sessionToken;
        CookieSyncManager.createInstance(context);
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        cm.removeSessionCookie();
        cm.setCookie(domain, value);
        // Pushes the new cookie to storage before loadUrl runs, so the first request carries it.
        CookieSyncManager.getInstance().sync();

        final String fullUrl = configUrl + "?" + queryString;
        RelativeLayout ly = new RelativeLayout(context);
        ly.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ly.setBackgroundColor(Color.WHITE);
        WebView wv = new WebView(context);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Load navigations on the configuration host inside this WebView; block all others.
                if (url != null && url.startsWith(ConfigManager2.Singleton.instance.protocol + ConfigManager2.Singleton.instance.host + "/")) {
                    view.loadUrl(url);
                }
                // Always returning true means the WebView never navigates by itself; an allowed
                // URL loads only through the explicit loadUrl above.
                return true;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling makes any page with a certificate error fail to load instead of
                // showing.
                handler.cancel();
            }
        });
        wv.loadUrl(fullUrl);
        WebSettings wSet = wv.getSettings();
        wSet.setJavaScriptEnabled(true);
        // Lets the page's script open windows without a user gesture.
        wSet.setJavaScriptCanOpenWindowsAutomatically(true);
        // JavaScript calls into native code through this name, so the page must use
        // "alnoniaNative".
        wv.addJavascriptInterface(new CodelessConfigurationDialog.JsToNative(), "alnoniaNative");

        wv.requestFocus();
        // Focus from touch lets the page's input fields take keystrokes once tapped.
        wv.requestFocusFromTouch();
        wv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ly.addView(wv);
        this.setView(ly);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing these flags lets the WebView's text fields take focus and bring up the soft
        // keyboard inside the dialog.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The layout shrinks when the keyboard appears, and the keyboard stays hidden when the
        // dialog opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void show() {
        // The window attributes are set after super.show so they take effect over the dialog's
        // default size.
        super.show();
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wl);
        }
    }

    /**
     * The only object exposed to JavaScript
     */
    class JsToNative {
        /**
         * Methods of this class run on the WebView's JavaScript thread, not the UI thread.
         */
        private CodelessConfigurationDialog dialog = CodelessConfigurationDialog.this;

        @JavascriptInterface
        public void save() {
            // Fetches the saved configuration before dismissing, so the updated rules are
            // requested even though the dialog closes right away.
            ConfigManager2.Singleton.instance.fetchConfig();
            dialog.dismiss();
        }

        @JavascriptInterface
        public void cancel() {
            dialog.dismiss();
        }

        @JavascriptInterface
        public String getAppVersion() {
            return AlnoniaWebDissector.getInstance().appVersion;
        }

        @JavascriptInterface
        public String getPageClassName() {
            return AlnoniaWebDissector.getInstance().activity.getClass().getSimpleName();
        }

        @JavascriptInterface
        public String getCurrentViewImage() {
            // Set by AlnoniaCodeless.showWebView just before the dialog opens; null if no capture
            // happened.
            return ImageData.Holder.INSTANCE.viewImage;
        }

        @JavascriptInterface
        public String getCurrentElementImage() {
            // Null when no capture has happened, as with viewImage.
            return ImageData.Holder.INSTANCE.elementImage;
        }
    }
}
