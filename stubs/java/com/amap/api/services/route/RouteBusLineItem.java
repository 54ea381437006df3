/* Stand-in for the AMap services SDK's RouteBusLineItem: the ride on one bus line within a
 * BusPath found by the stand-in RouteSearch, from the stop where the rider gets on to the stop
 * where the rider gets off; Parcelable as part of a BusPath. */
package com.amap.api.services.route;

import android.os.Parcel;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the AMap SDK's RouteBusLineItem, this stub has no count of the stops passed
 * (getPassStationNum); the size of getPassStations() gives the same number here.
 */
public class RouteBusLineItem extends BusLineItem {

    private final BusStationItem departure;
    private final BusStationItem arrival;
    private final List<BusStationItem> passStations;

    RouteBusLineItem(String id, String name, List<BusStationItem> stations, int from, int to) {
        super(id, name, stations);
        departure = stations.get(from);
        arrival = stations.get(to);
        passStations = new ArrayList<>(stations.subList(from + 1, to));
    }

    private RouteBusLineItem(Parcel source) {
        super(source);
        departure = source.readParcelable(BusStationItem.class.getClassLoader());
        arrival = source.readParcelable(BusStationItem.class.getClassLoader());
        passStations = new ArrayList<>();
        source.readTypedList(passStations, BusStationItem.CREATOR);
    }

    public BusStationItem getDepartureBusStation() {
        return departure;
    }

    public BusStationItem getArrivalBusStation() {
        return arrival;
    }

    /** The stops between the departure and the arrival stop. */
    public List<BusStationItem> getPassStations() {
        return passStations;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(departure, flags);
        dest.writeParcelable(arrival, flags);
        dest.writeTypedList(passStations);
    }

    public static final Creator<RouteBusLineItem> CREATOR = new Creator<RouteBusLineItem>() {
        @Override
        public RouteBusLineItem createFromParcel(Parcel source) {
            return new RouteBusLineItem(source);
        }

        @Override
        public RouteBusLineItem[] newArray(int size) {
            return new RouteBusLineItem[size];
        }
    };
}
