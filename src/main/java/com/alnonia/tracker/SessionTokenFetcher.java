/*
 * Fetches a session token for ConfigManager2 on its own thread, calling the URL built from the
 * owner's protocol, host, token path and gs_token parameter. It tries up to 12 times, 5 seconds
 * apart, and stores the raw response body in owner.sessionToken on the first 200 response.
 */
package com.alnonia.tracker;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class SessionTokenFetcher extends Thread {
    private ConfigManager2 owner;
    
    SessionTokenFetcher(final ConfigManager2 owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        int i = 0;
        while (i != 12) {
            ++i;
            try {
                // Throws, and so counts as a failed attempt, when params has no gs_token, for
                // instance after buildQueryString has removed it.
                final URL url = new URL(owner.protocol + owner.host + owner.tokenPath + owner.params.getString("gs_token"));
                final HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(5000);
                if (conn.getResponseCode() == 200) {
                    final InputStream inStream = conn.getInputStream();
                    owner.sessionToken = ConfigManager2.readStream(inStream);
                    break;
                }
            }
            catch (Exception ex) {}
            // A non-200 response waits 5 seconds before the next attempt, the same as an exception
            // does.
            try {
                Thread.sleep(5000L);
            }
            catch (InterruptedException ex2) {}
        }
    }
}
