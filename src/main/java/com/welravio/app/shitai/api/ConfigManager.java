/*
 * Holds the remote config for the whole process as a lazily created singleton. update fetches from
 * cofnigUrl through BaseNet, and dealParseData rebuilds configMap, keying each entry of
 * base.dataSource and base.services by its "id" and keeping the "redirect" object for
 * checkConfigRedirect. The lookups getUrlById, getParamValueById and checkGreeting read only
 * configMap, so they return null or false until a fetch or onLoadInstanceState has filled it. The
 * two raw arrays are what go into, and come back from, a saved-state Bundle.
 */
package com.welravio.app.shitai.api;

import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.base.BaseNet;
import com.welravio.app.shitai.common.JsonUtil;
import com.welravio.app.shitai.common.MapingUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {

    private static ConfigManager mConfigMg;
    /**
     * Starts at the built-in feed URL. setCofnigUrl and setMode both replace it when a redirect
     * applies.
     */
    private String cofnigUrl = Constants.CONFIG_FEED_URL;
    /**
     * Raw parsed arrays, kept so onSaveInstanceState can put them in a Bundle.
     */
    private ArrayList<HashMap<String, Object>> dataSourceArray = new ArrayList<HashMap<String, Object>>();
    private ArrayList<HashMap<String, Object>> servicesArray = new ArrayList<HashMap<String, Object>>();
    private Map<String, Object> redirectMap = new HashMap<String, Object>();
    /**
     * Maps each config id to its whole entry map.
     */
    private Map<String, Object> configMap = new HashMap<String, Object>();

    private ConfigManager() {
    }

    public static ConfigManager instance() {
        if (mConfigMg == null) {
            mConfigMg = new ConfigManager();
        }
        return mConfigMg;
    }

    public String getCofnigUrl() {
        return cofnigUrl;
    }

    public void setCofnigUrl(String cofnigUrl) {
        this.cofnigUrl = cofnigUrl;
    }

    public void setMode(String cofnigUrl) {
        this.cofnigUrl = cofnigUrl;
    }

    /**
     * Rebuilds configMap from the saved arrays, with services indexed after dataSource as in a
     * fetch. A Bundle missing either key yields null, and putConfigToMap then throws
     * NullPointerException. redirectMap is not restored here.
     */
    public void onLoadInstanceState(Bundle savedInstanceState) {
        configMap.clear();
        dataSourceArray = (ArrayList<HashMap<String, Object>>) savedInstanceState.getSerializable("data");
        servicesArray = (ArrayList<HashMap<String, Object>>) savedInstanceState.getSerializable("service");
        putConfigToMap(dataSourceArray);
        putConfigToMap(servicesArray);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("data", dataSourceArray);
        outState.putSerializable("service", servicesArray);
    }

    /**
     * Constants.CUR_DEBUG_MODE selects the request form. Mode 1 sends cofnigUrl as is with a null
     * payload, and any other mode passes a null url. BaseNet hands the raw response text to
     * dealParseData.
     */
    public void update(RequestQueue queue, BaseNet.SuccessListener listener, BaseNet.ErrorListener listener2) {
        BaseNet net = new BaseNet() {

            @Override
            protected void parseData(String response) {
                dealParseData(response);
            }
        };
        String url = null;
        String jsonValue = null;
        switch (Constants.CUR_DEBUG_MODE) {
            case 0:
                // url and json payload are joined by "?json="
                String[] array = cofnigUrl.split("\\?json=");
                url = array[0];
                jsonValue = array[1];
                break;
            case 1:
                url = cofnigUrl;
                break;
            default:
                break;
        }
        net.get(queue, url, jsonValue, listener, listener2);
    }

    /**
     * Both maps are cleared first, so ids from an earlier fetch do not survive. A section missing
     * from the response leaves the previous raw array in place for saving. On malformed JSON the
     * stack trace is printed and the maps keep whatever was parsed before the failure.
     */
    protected void dealParseData(String response) {
        configMap.clear();
        redirectMap.clear();
        JSONObject object;
        try {
            object = new JSONObject(response);
            if (object.has("base")) {
                JSONObject baseObj = object.getJSONObject("base");
                if (baseObj.has("dataSource")) {
                    JSONArray dataSourceObj = baseObj.getJSONArray("dataSource");
                    dataSourceArray = (ArrayList<HashMap<String, Object>>) JsonUtil.jsonToList(dataSourceObj);
                    putConfigToMap(dataSourceArray);
                }
                if (baseObj.has("services")) {
                    JSONArray servicesObj = baseObj.getJSONArray("services");
                    servicesArray = (ArrayList<HashMap<String, Object>>) JsonUtil.jsonToList(servicesObj);
                    putConfigToMap(servicesArray);
                }
            }
            if (object.has("redirect")) {
                JSONObject redirectObj = object.getJSONObject("redirect");
                redirectMap = JsonUtil.jsonToMap(redirectObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings({"unchecked", "unused"})
    private void putConfigToMap(ArrayList<HashMap<String, Object>> array) {
        for (HashMap<String, Object> map : array) {
            String id = MapingUtil.getMappingValue(map, "id");
            if (id != null) {
                configMap.put(id, map);
            }
        }
    }

    public String getUrlById(String id) {
        Object obj = MapingUtil.getMappingObject(configMap, id);
        if (obj != null && obj instanceof Map) {
            String url = MapingUtil.getMappingValue((Map<String, Object>) obj, "url");
            return url;
        }
        return null;
    }

    public String getParamValueById(String id, String key) {
        String value = null;
        Object obj = MapingUtil.getMappingObject(configMap, id);
        if (obj != null && obj instanceof Map) {
            // Passes the dotted path "params." + key to MapingUtil, so ("feed.greeting", "title")
            // reads params.title of that entry.
            value = MapingUtil.getMappingValue((Map<String, Object>) obj, "params." + key);
        }
        return value;
    }

    public boolean checkGreeting() {
        // True whenever an entry with id feed.greeting exists, whatever it contains.
        if (configMap.get("feed.greeting") != null) {
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public String checkConfigRedirect(String deviceId, String versionCode) {
        String redirectUrl = null;
        if (redirectMap != null) {
            Object devicesObj = MapingUtil.getMappingObject(redirectMap, "devices");
            if (devicesObj != null && devicesObj instanceof ArrayList<?>) {
                ArrayList<Object> devicesList = (ArrayList<Object>) devicesObj;
                for (Object obj : devicesList) {
                    if (obj instanceof Map) {
                        Map<String, Object> map = (Map<String, Object>) obj;
                        if (map != null) {
                            Map<String, Object> devideMap = (Map<String, Object>) map.get("deviceId");
                            if (devideMap != null) {
                                Collection<Object> values = devideMap.values();
                                if (values != null && values.contains(deviceId)) {
                                    redirectUrl = (String) map.get("configUrl");
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Version rules are consulted only when no device rule produced a non-empty URL. Each
            // entry's numbers are compared to versionCode by exact string equality.
            if (redirectUrl == null || redirectUrl.length() == 0) {
                Object versionObj = MapingUtil.getMappingObject(redirectMap, "versions");
                if (versionObj != null && versionObj instanceof ArrayList<?>) {
                    ArrayList<Object> versionList = (ArrayList<Object>) versionObj;
                    for (Object obj : versionList) {
                        if (obj instanceof Map) {
                            Map<String, Object> versionMap = (Map<String, Object>) obj;
                            ArrayList<Object> verNumberList = (ArrayList<Object>) versionMap.get("numbers");
                            if (verNumberList != null) {
                                for (Object objVersion : verNumberList) {
                                    String verNumber = (String) objVersion;
                                    if (verNumber.equals(versionCode)) {
                                        redirectUrl = (String) versionMap.get("configUrl");
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return redirectUrl;
    }

}
