/* Stand-in for the Youzan shop SDK's UserInfoEvent: the event a YouzanBrowser page raises when it
 * needs the signed-in user; the app subclasses it and answers in call(). */
package com.youzan.sdk.web.event;

import com.youzan.sdk.web.bridge.IBridgeEnv;

public abstract class UserInfoEvent {

    public abstract void call(IBridgeEnv env);
}
