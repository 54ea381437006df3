/* Stand-in for ShareSDK's QQ platform (sharing to QQ friends): a Platform named by NAME, which is
 * the name ShareSDK.getPlatform takes and Platform.getName returns. */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ() {
        super(NAME);
    }
}
