/*
 * Stand-in for the AMap location SDK's AMapLocationClient. startLocation reports, on the main
 * thread through the listener, the position given by the system property "amap.location"
 * ("lat,lng"), or else the default position of the data set in stubs/data (see
 * com.amap.api.stubdata.CityData); the city is the data set's, the district and address those
 * of the nearest named place in it. It reports once or every interval, as the option says.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.stubdata.CityData;

import java.io.IOException;

public class AMapLocationClient {

    public static final String POSITION_PROPERTY = "amap.location";

    /** Error codes of the fixes this stand-in can fail with. */
    static final int ERROR_BAD_SETTING = 1;
    static final int ERROR_NO_DATA = 8;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocationClientOption current = option;
            if (current.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, current.getInterval());
            }
            AMapLocation location = locate(current.isNeedAddress());
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }
    };

    /**
     * The context is ignored here, while AMap's client uses it to reach the device's location
     * sources.
     */
    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Starts locating: the first fix comes on the main thread after this call returns. Calling it
     * again while a repeated location runs changes nothing; after a one-shot fix it asks for a new
     * one.
     */
    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        handler.post(report);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation locate(boolean needAddress) {
        CityData data;
        try {
            data = CityData.get();
        } catch (IOException e) {
            return new AMapLocation(ERROR_NO_DATA, "location data set unreadable: " + e.getMessage());
        }
        double lat = data.defaultLat;
        double lng = data.defaultLng;
        String setting = System.getProperty(POSITION_PROPERTY);
        if (setting != null && setting.trim().length() > 0) {
            String[] parts = setting.split(",");
            try {
                if (parts.length != 2) {
                    throw new NumberFormatException(setting);
                }
                lat = Double.parseDouble(parts[0].trim());
                lng = Double.parseDouble(parts[1].trim());
            } catch (NumberFormatException e) {
                return new AMapLocation(ERROR_BAD_SETTING,
                        POSITION_PROPERTY + " is not \"lat,lng\": " + setting);
            }
            if (lat < -90 || lat > 90 || lng < -180 || lng > 180) {
                return new AMapLocation(ERROR_BAD_SETTING,
                        POSITION_PROPERTY + " is out of range: " + setting);
            }
        }
        if (!needAddress) {
            return new AMapLocation(lat, lng, "", "", "");
        }
        CityData.Place place = data.nearestPlace(lat, lng);
        return new AMapLocation(lat, lng, data.city,
                place == null ? "" : place.district, place == null ? "" : place.address);
    }
}
