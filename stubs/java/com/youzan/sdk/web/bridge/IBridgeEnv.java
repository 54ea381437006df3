/* Stand-in for the Youzan shop SDK's IBridgeEnv: the page environment a bridge event is called
 * with. YouzanBrowser is the environment; the app's event does not read anything from it. */
package com.youzan.sdk.web.bridge;

public interface IBridgeEnv {
}
