/*
 * Turns a province, city and district name into a location code by chaining three string requests
 * on a Volley queue, where each reply lists the codes of the level below. Each reply is a
 * comma-separated list of code|name entries, made into a name-to-code map. The province must match
 * exactly, while city and district match when the given name starts with an entry name. The code
 * found at one level goes into the next request's path, so the steps run strictly in order. The
 * listener only ever gets a completion: the district code, or a failure with a message.
 */
package com.welravio.app.shitai.net;

import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GetWeatherStringCode<T> {
    /**
     * Must be set before getCode; it is cleared after its first report, so each new lookup needs
     * it set again or the result is dropped.
     */
    private GetDataListener<T> mListener;
    private List<String> codeList = new ArrayList<String>();
    private RequestQueue mQueue;
    /**
     * Kept by getCode so the later callbacks can read the city and district names at their step.
     */
    private String mProvince, mCity, mDistrict;

    public void setOnGetDataListener(GetDataListener<T> listener) {
        mListener = listener;
    }

    public void getCode(RequestQueue queue, String province,
                        String city, String district) {
        this.mQueue = queue;
        mProvince = province;
        mCity = city;
        mDistrict = district;
        // Returns at once; each next step runs from the queue's response callback.
        getProviceCode(this.mProvince);
    }

    /**
     * Clears the listener after reporting, so it is told at most once.
     */
    private void notifyFailure(String message) {
        if (mListener != null) {
            mListener.onGetCompleted(new GetDataResult(GetDataResult.FAILURE, message), null);
            mListener = null;
        }
    }

    /**
     * A network error at any step reports a failure to the listener.
     */
    private void getProviceCode(final String province) {
        //创建一个请求
        StringRequest stringRequest = new StringRequest("http://www.weather.com.cn/data/list3/city.xml?level=1",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null body ends the chain quietly: neither success nor failure reaches
                        // the listener.
                        if (response != null) {
                            getSubCode(response, province);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                notifyFailure("Network Error!");
            }
        });
        //你添加到队列中
        mQueue.add(stringRequest);
    }

    private void getSubCode(String data, String name) {
        // For a reply "01|Alpha,02|Beta" the map becomes {Alpha=01, Beta=02}, with the name as key
        // and the code as value; a repeated name keeps its last code, and an entry without '|'
        // throws at index 1.
        String[] temp = data.split(",");
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0, len = temp.length; i < len; i++) {
            String[] mapStrings = temp[i].split("\\|");
            map.put(mapStrings[1], mapStrings[0]);
        }
        // Exact lookup: the province name must equal an entry name, unlike the prefix match used
        // for city and district.
        String code = map.get(name);
        // If the province is not found the chain stops and reports a failure to the listener.
        if (code != null) {
            getCityCode(mCity, code);
        } else {
            notifyFailure("Province Not Found!");
        }
    }

    private void getCityCode(final String city, String code) {
        // The province code from the previous step selects which city list is fetched.
        StringRequest stringRequest = new StringRequest("http://www.weather.com.cn/data/list3/city" + code + ".xml?level=2",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            getSubCode1(response, city);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                notifyFailure("Network Error!");
            }
        });
        mQueue.add(stringRequest);
    }

    private void getSubCode1(String data, String name) {
        String[] temp = data.split(",");
        if (temp.length == 0 || temp == null) {
            temp = new String[]{data};
        }
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0, len = temp.length; i < len; i++) {
            String[] mapStrings = temp[i].split("\\|");
            map.put(mapStrings[1], mapStrings[0]);
        }
        String code = null;
        Set<String> set = map.keySet();
        for (Iterator it = set.iterator(); it.hasNext(); ) {
            String key = (String) it.next();
            Log.d("wxdebug2", key + name);
            // Prefix match: a given name "Alpha City" matches key "Alpha"; if several keys are
            // prefixes of the name, the one taken depends on HashMap iteration order.
            if (name.startsWith(key)) {
                code = map.get(key);
                break;
            }
        }
        if (code != null) {
            getDistrictCode(mDistrict, code);
        } else {
            notifyFailure("City Not Found!");
        }
    }

    private void getDistrictCode(final String district, String code) {
        // The city code selects the district list in the same way.
        StringRequest stringRequest = new StringRequest("http://www.weather.com.cn/data/list3/city" + code + ".xml?level=3",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            getSubCode2(response, district);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                notifyFailure("Network Error!");
            }
        });
        mQueue.add(stringRequest);
    }

    /**
     * Last step: the district is matched by prefix like the city, and this step reports the final
     * result to the listener.
     */
    private void getSubCode2(String data, String name) {
        String[] temp = data.split(",");
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0, len = temp.length; i < len; i++) {
            String[] mapStrings = temp[i].split("\\|");
            map.put(mapStrings[1], mapStrings[0]);
        }
        String code = null;
        Set<String> set = map.keySet();
        for (Iterator it = set.iterator(); it.hasNext(); ) {
            String key = (String) it.next();
            if (name.startsWith(key)) {
                code = map.get(key);
                break;

            }
        }
        if (mListener != null) {
            if (code != null) {
                // The cast to T is unchecked and the value is a String, so a caller whose T is not
                // String gets a ClassCastException when it uses the data.
                mListener.onGetCompleted(new GetDataResult(
                        GetDataResult.SUCCESS), (T) code);
            } else {
                mListener.onGetCompleted(new GetDataResult(
                        GetDataResult.FAILURE, "Gson Parse Error!"),
                        null);
            }
            mListener = null;
        }
    }
}
