/* Stand-in for the AMap services SDK's BusStationItem: one stop of the data set in stubs/data,
 * as listed in a BusLineItem; Parcelable so that it can travel in an Intent extra. */
package com.amap.api.services.busline;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

public class BusStationItem implements Parcelable {

    /**
     * The SDK's class also returns this id through getBusStationId; here it is only parcelled.
     */
    private final String id;
    private final String name;
    private final LatLonPoint point;

    public BusStationItem(String id, String name, LatLonPoint point) {
        this.id = id;
        this.name = name;
        this.point = point;
    }

    public String getBusStationName() {
        return name;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeParcelable(point, flags);
    }

    public static final Creator<BusStationItem> CREATOR = new Creator<BusStationItem>() {
        @Override
        public BusStationItem createFromParcel(Parcel source) {
            String id = source.readString();
            String name = source.readString();
            LatLonPoint point = source.readParcelable(LatLonPoint.class.getClassLoader());
            return new BusStationItem(id, name, point);
        }

        @Override
        public BusStationItem[] newArray(int size) {
            return new BusStationItem[size];
        }
    };
}
