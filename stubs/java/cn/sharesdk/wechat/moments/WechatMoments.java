/* Stand-in for ShareSDK's WechatMoments platform (sharing to WeChat Moments): a Platform named
 * by NAME, which is the name ShareSDK.getPlatform takes and Platform.getName returns; it shares
 * through the WeChat client (com.tencent.mm). */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME, "com.tencent.mm");
    }
}
