/* Stand-in for ShareSDK's Wechat platform (sharing to WeChat friends): a Platform named by NAME,
 * which is the name ShareSDK.getPlatform takes and Platform.getName returns; it shares through
 * the WeChat client (com.tencent.mm). */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME, "com.tencent.mm");
    }
}
