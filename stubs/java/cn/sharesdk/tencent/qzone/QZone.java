/* Stand-in for ShareSDK's QZone platform (sharing to QQ Zone): a Platform named by NAME, which is
 * the name ShareSDK.getPlatform takes and Platform.getName returns. */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

    public static final String NAME = "QZone";

    public QZone() {
        super(NAME);
    }
}
