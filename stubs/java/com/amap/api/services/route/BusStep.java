/* Stand-in for the AMap services SDK's BusStep: one ride of a BusPath found by the stand-in
 * RouteSearch; Parcelable as part of a BusPath. */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A step here holds only its bus ride; in the AMap SDK a BusStep also carries the walk before it
 * (getWalk), which this stub lacks.
 */
public class BusStep implements Parcelable {

    private final RouteBusLineItem busLine;

    BusStep(RouteBusLineItem busLine) {
        this.busLine = busLine;
    }

    public RouteBusLineItem getBusLine() {
        return busLine;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(busLine, flags);
    }

    public static final Creator<BusStep> CREATOR = new Creator<BusStep>() {
        @Override
        public BusStep createFromParcel(Parcel source) {
            RouteBusLineItem line = source.readParcelable(RouteBusLineItem.class.getClassLoader());
            return new BusStep(line);
        }

        @Override
        public BusStep[] newArray(int size) {
            return new BusStep[size];
        }
    };
}
