/* Stand-in for the Youzan shop SDK's YouzanChromeClient: the WebChromeClient set on a
 * YouzanBrowser; it keeps the platform behaviour, and the app overrides onProgressChanged. */
package com.youzan.sdk.web.plugin;

import android.webkit.WebChromeClient;

public class YouzanChromeClient extends WebChromeClient {
}
