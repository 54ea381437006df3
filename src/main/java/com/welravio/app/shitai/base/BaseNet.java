/*
 * Sends one HTTP request through a Volley queue, using GET when params is null and POST otherwise,
 * with params as a single field named json. On success the raw body goes first to the subclass's
 * parseData and then is parsed into a BaseNetResult for the success listener. Volley errors go to
 * the error listener. Both listeners are kept in instance fields and cleared after a response or
 * Volley error, so calling get again replaces the listeners of any request still pending.
 */
package com.welravio.app.shitai.base;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welravio.app.shitai.bean.BaseNetResult;
import com.welravio.app.shitai.common.MyLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**  
 * 网络访问的基本类  
 *  
 * @Description：BaseNet  
 */
public abstract class BaseNet {

	public interface SuccessListener extends
			com.android.volley.Response.Listener<BaseNetResult> {
	}

	public interface ErrorListener extends
			com.android.volley.Response.ErrorListener {
	}

	private SuccessListener successListener;
	private ErrorListener errorListener;

	public void get(RequestQueue queue, String reqUrl, String params,
			SuccessListener successCallback, ErrorListener errorCallback) {
		successListener = successCallback;
		errorListener = errorCallback;
		StringRequest stringRequest = new StringRequest(
				(params == null ? Request.Method.GET : Request.Method.POST),
				reqUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// The re-encoded string is discarded; the raw response is used
							new String(response.getBytes("iso-8859-1"), "UTF-8");
							String jsonData = response;
							parseData(jsonData);
							// parseData runs before the listener, so the subclass has processed
							// the body by the time the caller is notified.
							dealSuccess(jsonData, successListener);
							successListener = null;
							errorListener = null;
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							dealError(new VolleyError("Parse json error"),
									errorListener);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dealError(error, errorListener);
						successListener = null;
						errorListener = null;
					}
				});

		if (params != null) {
			// The whole params string travels as one form field named json rather than as separate
			// fields.
			stringRequest.addParam("json", params);
		}
		MyLog.d("Req Url:" + reqUrl + "?" + params);
		queue.add(stringRequest);
	}

	private void dealSuccess(String data, SuccessListener successCallback) {
		if (successCallback != null) {
			BaseNetResult netReslut = parseNetReslut(data);
			if (netReslut == null) {
				// A body that is not valid JSON still reaches the success listener, as a result
				// with status failure, not as an error.
				netReslut = new BaseNetResult();
				netReslut.setStatus("failure");
			}
			successCallback.onResponse(netReslut);
		}
	}

	private void dealError(VolleyError error, ErrorListener errorCallback) {
		if (errorCallback != null) {
			errorCallback.onErrorResponse(error);
		}
	}

	private BaseNetResult parseNetReslut(String data) {
		BaseNetResult netReslut = null;
		try {
			netReslut = new BaseNetResult();
			JSONObject jsonData = new JSONObject(data);
			// Each of status, message and problems is copied only when present, so missing keys
			// stay unset in the result.
			if (jsonData.has("status")) {
				netReslut.setStatus(jsonData.getString("status"));
			}
			if (jsonData.has("message")) {
				netReslut.setMessgae(jsonData.getString("message"));
			}
			if (jsonData.has("problems")) {
				netReslut.setProblems(jsonData.getString("problems"));
			}
		} catch (JSONException e) {
			netReslut = null;
			e.printStackTrace();
		}
		return netReslut;
	}

	protected abstract void parseData(String data);
}
