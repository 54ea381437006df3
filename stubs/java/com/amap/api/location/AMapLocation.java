/* Stand-in for the AMap location SDK's AMapLocation: one fix reported by the stand-in
 * AMapLocationClient, either a position with its city, district and address, or an error code
 * with its reason. */
package com.amap.api.location;

/**
 * A plain class here, while AMap's AMapLocation extends android.location.Location, so it cannot be
 * passed where a Location is expected.
 */
public class AMapLocation {

    private final int errorCode;
    private final String errorInfo;
    private final double latitude;
    private final double longitude;
    private final String city;
    private final String district;
    private final String address;

    AMapLocation(double latitude, double longitude, String city, String district, String address) {
        this.errorCode = 0;
        this.errorInfo = "success";
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.district = district;
        this.address = address;
    }

    AMapLocation(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.latitude = 0;
        this.longitude = 0;
        this.city = "";
        this.district = "";
        this.address = "";
    }

    /** 0 for a position; anything else means the fix failed and getErrorInfo says why. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }
}
