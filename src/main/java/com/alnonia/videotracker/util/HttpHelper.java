/*
 * Sends tracking payloads with the Apache HTTP client. httpGet appends the payload as a query
 * string and returns a boolean that SendQueue uses to decide whether to retry. httpPost sends the
 * payload as a UTF-8 body and returns the response text. Each call creates its own client with
 * fixed timeouts and shuts its connection manager down once the response is handled. Every error
 * is logged through TrackerLog and none is rethrown.
 */
package com.alnonia.videotracker.util;

import com.alnonia.videotracker.debug.TrackerLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpHelper {

    private final static int _MAX_TRY_TIMES = 3;
    private static int _currentTime = 0;

    public static boolean httpGet(String serverUrl, String log) {
        boolean success;
        try {
            String fullUrl = serverUrl + "?" + log;
            HttpGet getMethod = new HttpGet(fullUrl);

            HttpParams httpParameters = new BasicHttpParams();
            // The connect timeout and the read timeout are each 10 seconds.
            int timeoutConnection = 10000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 10000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpResponse response = httpClient.execute(getMethod);
            int statusCode = response.getStatusLine().getStatusCode();

            httpClient.getConnectionManager().shutdown();

            // Only status 200 counts as success. Any other code, including other 2xx codes,
            // returns false, which makes SendQueue retry data that is not real-time.
            if (statusCode != 200) {
                success = false;
            } else {
                success = true;
            }
        } catch (UnknownHostException e) {
            // UnknownHostException and ClientProtocolException are subclasses of IOException, so
            // their catches must come before the IOException catch, or Java rejects them as
            // unreachable. They return true, which stops SendQueue's retry loop.
            TrackerLog.e("Error",
                    "HttpHelper.httpGet - UnknownHostException occurred while sending: " + e.getMessage(),
                    e);
            success = true;
        } catch (ClientProtocolException e) {
            TrackerLog.e("Error",
                    "HttpHelper.httpGet - ClientProtocolException occurred while sending: " + e.getMessage(),
                    e);
            success = true;
        } catch (IOException e) {
            TrackerLog.e("Error",
                    "HttpHelper.httpGet - IOException occurred while sending: " + e.getMessage(), e);
            // Only an IOException that is not caught above, such as a timeout, reports failure and
            // so triggers retries.
            success = false;
        } catch (Exception e) {
                TrackerLog.e("Error",
                        "HttpHelper.httpGet - Exception occurred while sending: " + e.getMessage(), e);
            // Runtime errors also count as finished, so nothing retries them.
            success = true;
        }

        return success;
    }

    /**
     * Returns the body text for any status below 400, and null for 400 and above or for any
     * exception. The connect and read timeouts are each 5 seconds.
     */
    public static String httpPost(String serverUrl, String log) {
        try {
            HttpPost postMethod = new HttpPost(serverUrl);
            StringEntity entity = new StringEntity(log, "UTF-8");
            postMethod.setEntity(entity);

            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            HttpConnectionParams.setSoTimeout(httpParams, 5000);

            HttpClient httpClient = new DefaultHttpClient(httpParams);
            HttpResponse response = httpClient.execute(postMethod);

            int statusCode = response.getStatusLine().getStatusCode();

            if (statusCode < 400) {

                String result = null;
                // A streaming entity is read line by line without keeping line breaks, so a body
                // "a\nb" comes back as "ab". Other entities go through EntityUtils.toString.
                if (response.getEntity().isStreaming())
                {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(response.getEntity().getContent()));
                    StringBuilder builder = new StringBuilder();
                    for (String line = null; (line = reader.readLine()) != null;) {
                        builder.append(line);
                    }
                    reader.close();
                    result = builder.toString();
                }
                else
                    result = EntityUtils.toString(response.getEntity());

                // Shutdown comes only after the body is read, because the entity stream is read
                // over the client's open connection.
                httpClient.getConnectionManager().shutdown();
                return result;
            } else {
                httpClient.getConnectionManager().shutdown();
                return null;
            }

        } catch (UnknownHostException e) {
            TrackerLog.e("Error",
                    "HttpHelper.httpGet - UnknownHostException occurred while sending: " + e.getMessage(),
                    e);

            // Callers cannot tell an error status from an exception, since both give null; an
            // empty body gives an empty string instead.
            return null;
        } catch (ClientProtocolException e) {
            TrackerLog.e("Error",
                    "HttpHelper.httpGet - ClientProtocolException occurred while sending: " + e.getMessage(),
                    e);

            return null;
        } catch (IOException e) {
            TrackerLog.e("Error",
                    "HttpHelper.httpGet - IOException occurred while sending: " + e.getMessage(), e);

            return null;
        } catch (Exception e) {

            TrackerLog.e("Error",
                    "HttpHelper.httpGet - Exception occurred while sending: " + e.getMessage(), e);
            return null;
        }
    }
}
