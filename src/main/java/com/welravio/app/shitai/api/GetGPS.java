/*
 * Wraps the AMap location client as a lazily created singleton. It keeps the latest successful fix
 * (coordinates, city, address, district) and passes every location callback on to the registered
 * listeners. The constructor sets up a high-accuracy, single-shot request with address lookup.
 * requestLocation starts one fix, and its result arrives in mLocationListener, which updates the
 * fields before notifying listeners. destroy stops and frees the client, drops the listeners and
 * clears the singleton, so the next getInstance builds a fresh one.
 */
package com.welravio.app.shitai.api;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class GetGPS {

    public AMapLocationListener mLocationListener;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    /**
     * Becomes true on the first successful fix and stays true. A later failure leaves the previous
     * coordinates and address in place.
     */
    private boolean mIsAlreadyPositioned = false;
    private double mLongitude = 0;
    private double mLatitude = 0;
    private LatLonPoint mLatLonPoint;
    private String mCityName = "";
    private String mAddress = "";
    private String mDistrict;

    /**
     * Created under the synchronized getInstance; the context passed in is used only by the call
     * that creates it.
     */
    private static GetGPS mGetGps;
    private List<OnLocationChangedListener> mListeners;

    public void addLocationChangedListener(OnLocationChangedListener l) {
        // There is no duplicate check, so a listener added twice is called twice per update.
        mListeners.add(l);
    }

    public void removeLocationChangedListener(OnLocationChangedListener l) {
        // A null listener, or one that was never added, is ignored.
        if (l != null && mListeners.contains(l))
            mListeners.remove(l);
    }

    public static synchronized GetGPS getInstance(Context context) {
        if (mGetGps == null)
            mGetGps = new GetGPS(context);

        return mGetGps;
    }

    public void requestLocation() {
        // The client is null after destroy, so on a destroyed instance this call does nothing.
        if (mLocationClient != null) {
            mLocationClient.startLocation();
        }
    }

    private GetGPS(Context context) {
        Logger.d("new GetGPS");

        mListeners = new ArrayList<>();

        mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    // Only error code 0 updates the cached fields; other codes are only logged.
                    if (amapLocation.getErrorCode() == 0) {
                        // 定位成功回调信息，设置相关消息
                        mLongitude = amapLocation.getLongitude();//获取经度
                        mLatitude = amapLocation.getLatitude();//获取纬度
                        // LatLonPoint takes latitude first, then longitude.
                        mLatLonPoint = new LatLonPoint(mLatitude, mLongitude);
                        mCityName = amapLocation.getCity(); //获取城市
                        mAddress = amapLocation.getAddress();
                        mDistrict = amapLocation.getDistrict();

                        mIsAlreadyPositioned = true;


                    } else {
                        //定位失败:
                        //错误码,请参考错误码表查询错误原因 @引用:AMapLocationException
                        Logger.d("AmapError", "location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());
                    }
                } else {
                    Logger.d("amapLocation == null");
                }
                // Listeners are called on success, on failure and for a null location alike, so
                // they must check for null and for the error code themselves. Iterating over a
                // copy lets a listener remove itself during the callback without a
                // ConcurrentModificationException.
                if (mListeners != null && mListeners.size() > 0) {
                    for (OnLocationChangedListener l : new ArrayList<>(mListeners)) {
                        l.onMyLocationChanged(amapLocation);
                    }
                }
            }
        };

        //初始化定位
        mLocationClient = new AMapLocationClient(context);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //获取一次定位
        mLocationOption.setNeedAddress(true);
        // One fix per requestLocation call; a new fix needs another call.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        //设置定时定位的时间间隔
        mLocationOption.setInterval(5000);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);

        // The listener is attached after the options are set, so the first fix uses this
        // configuration.
        mLocationClient.setLocationListener(mLocationListener);
    }

    public void destroy() {
        Logger.d("GetGps destroy ...");
        if (mLocationListener != null && mLocationClient != null) {
            //停止定位
            mLocationClient.stopLocation();
            //销毁定位客户端
            mLocationClient.onDestroy();
            if (mListeners != null
                    && mListeners.size() != 0) {
                ListIterator<OnLocationChangedListener> itr = mListeners
                        .listIterator();
                while (itr.hasNext()) {
                    itr.next();
                    itr.remove();
                }
            }
        }
        // After this, this instance's listener list is null; callers must take a new instance from
        // getInstance before adding or removing listeners.
        mLocationClient = null;
        mLocationListener = null;
        mListeners = null;
        mGetGps = null;
        Logger.d("GetGps destroy over ...");
    }

    public boolean isAlreadyPositioned() {
        return mIsAlreadyPositioned;
    }

    public double getMyLongitude() {
        return mLongitude;
    }

    public double getMyLatitude() {
        return mLatitude;
    }

    public String getCityName() {
        return mCityName;
    }

    public String getmAddress() {
        return mAddress;
    }

    public LatLonPoint getMyLatLonPoint() {
        return mLatLonPoint;
    }

    public String getmDistrict() {
        return mDistrict;
    }

    public interface OnLocationChangedListener {
        void onMyLocationChanged(AMapLocation location);
    }
}
