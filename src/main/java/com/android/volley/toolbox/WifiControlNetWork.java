/*
 * Blocks image fetches over the network while a global switch is off. When
 * DeviceUtil.isFeathImageEnable is false, every ImageRequest fails at once with NoConnectionError;
 * other requests, and image requests while the flag is true, go through BasicNetwork as usual.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welravio.app.shitai.common.DeviceUtil;

/**
 * A {@link BasicNetwork} that refuses image requests while
 * {@link DeviceUtil#isFeathImageEnable} is false ("load images only on Wi-Fi").
 * Images already in the cache are still served by the cache dispatcher.
 */
public class WifiControlNetWork extends BasicNetwork {

    /**
     * @param httpStack HTTP stack to be used
     */
    public WifiControlNetWork(HttpStack httpStack) {
        super(httpStack);
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        // The flag is read again on every request, so a change takes effect with the next fetch;
        // instanceof also catches subclasses of ImageRequest.
        if (request instanceof ImageRequest && !DeviceUtil.isFeathImageEnable) {
            throw new NoConnectionError();
        }
        return super.performRequest(request);
    }
}
