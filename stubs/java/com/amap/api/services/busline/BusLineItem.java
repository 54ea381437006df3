/* Stand-in for the AMap services SDK's BusLineItem: one direction of a bus line of the data set
 * in stubs/data, e.g. "1路(火车站--杏花村)", with its stops in order; Parcelable so that it can
 * travel in an Intent extra. */
package com.amap.api.services.busline;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BusLineItem implements Parcelable {

    /**
     * The SDK's class returns this through getBusLineId; this stub only parcels it.
     */
    private final String id;
    private final String name;
    private final List<BusStationItem> stations;

    protected BusLineItem(String id, String name, List<BusStationItem> stations) {
        this.id = id;
        this.name = name;
        this.stations = new ArrayList<>(stations);
    }

    protected BusLineItem(Parcel source) {
        id = source.readString();
        name = source.readString();
        stations = new ArrayList<>();
        source.readTypedList(stations, BusStationItem.CREATOR);
    }

    public String getBusLineName() {
        return name;
    }

    public List<BusStationItem> getBusStations() {
        return stations;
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
        dest.writeTypedList(stations);
    }

    public static final Creator<BusLineItem> CREATOR = new Creator<BusLineItem>() {
        @Override
        public BusLineItem createFromParcel(Parcel source) {
            return new BusLineItem(source);
        }

        @Override
        public BusLineItem[] newArray(int size) {
            return new BusLineItem[size];
        }
    };
}
