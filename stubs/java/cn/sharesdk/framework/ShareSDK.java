/* Stand-in for ShareSDK's ShareSDK entry point: initSDK keeps the application context, and
 * getPlatform hands out one Platform object per known platform name (Wechat, WechatMoments, QQ,
 * QZone), the same object on every call. Nothing is sent to any social network. */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static final Object LOCK = new Object();
    private static Context sAppContext;
    private static final Map<String, Platform> sPlatforms = new HashMap<String, Platform>();

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        Context app = context.getApplicationContext();
        synchronized (LOCK) {
            sAppContext = app != null ? app : context;
        }
    }

    static Context context() {
        synchronized (LOCK) {
            return sAppContext;
        }
    }

    /**
     * Returns the platform with this name, or null for a name no platform has.
     */
    public static Platform getPlatform(String name) {
        if (name == null) {
            return null;
        }
        synchronized (LOCK) {
            Platform platform = sPlatforms.get(name);
            if (platform == null) {
                platform = newPlatform(name);
                if (platform != null) {
                    sPlatforms.put(name, platform);
                }
            }
            return platform;
        }
    }

    private static Platform newPlatform(String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat();
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments();
        } else if (QQ.NAME.equals(name)) {
            return new QQ();
        } else if (QZone.NAME.equals(name)) {
            return new QZone();
        }
        // Any other name gives null here, including platforms ShareSDK itself supplies, such as
        // SinaWeibo.
        return null;
    }
}
