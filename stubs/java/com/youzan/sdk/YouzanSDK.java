/* Stand-in for the Youzan shop SDK's YouzanSDK: init keeps the application context and the
 * user agent, syncRegisterUser makes the given user the signed-in shop user and reloads the
 * browser so its page is shown for that user, and userLogout forgets the user and clears the
 * web view cookies that hold the shop session. No Youzan server is contacted. */
package com.youzan.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;

import com.youzan.sdk.web.plugin.YouzanBrowser;

public class YouzanSDK {

    private static final String TAG = "YouzanSDK";

    private static final Object LOCK = new Object();
    private static Context sAppContext;
    private static String sUserAgent;
    private static YouzanUser sUser;

    private YouzanSDK() {
    }

    public static void init(Context context, String userAgent) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        Context app = context.getApplicationContext();
        synchronized (LOCK) {
            sAppContext = app != null ? app : context;
            sUserAgent = userAgent;
        }
    }

    /**
     * Keeps a copy of the user as the signed-in user, then reloads the browser on the main
     * thread.
     */
    public static void syncRegisterUser(final YouzanBrowser browser, YouzanUser user) {
        if (user == null) {
            throw new IllegalArgumentException("user is null");
        }
        if (user.userId == null || user.userId.length() == 0) {
            Log.w(TAG, "syncRegisterUser: user has no id");
        }
        synchronized (LOCK) {
            sUser = user.copy();
        }
        if (browser == null) {
            return;
        }
        Runnable reload = new Runnable() {
            @Override
            public void run() {
                browser.reload();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            reload.run();
        } else {
            new Handler(Looper.getMainLooper()).post(reload);
        }
    }

    public static void userLogout(Context context) {
        synchronized (LOCK) {
            sUser = null;
        }
        CookieManager cookies = CookieManager.getInstance();
        cookies.removeAllCookies(null);
        cookies.flush();
    }
}
