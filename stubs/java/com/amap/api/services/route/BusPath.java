/* Stand-in for the AMap services SDK's BusPath: one way by bus from A to B found by the stand-in
 * RouteSearch, its rides in order, with its length in metres and its time in seconds computed from
 * the stop coordinates of the data set in stubs/data; Parcelable so that it can travel in an
 * Intent extra. */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the AMap SDK's BusPath, which also gives a fare (getCost), the metres ridden
 * (getBusDistance) and a night-bus flag, this stub carries only these four values.
 */
public class BusPath implements Parcelable {

    private final float distance;
    private final long duration;
    private final float walkDistance;
    private final List<BusStep> steps;

    BusPath(float distance, long duration, float walkDistance, List<BusStep> steps) {
        this.distance = distance;
        this.duration = duration;
        this.walkDistance = walkDistance;
        this.steps = new ArrayList<>(steps);
    }

    /** Metres walked and ridden. */
    public float getDistance() {
        return distance;
    }

    /** Seconds, walking and riding. */
    public long getDuration() {
        return duration;
    }

    /** Metres walked: to the first stop and from the last one. */
    public float getWalkDistance() {
        return walkDistance;
    }

    public List<BusStep> getSteps() {
        return steps;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(distance);
        dest.writeLong(duration);
        dest.writeFloat(walkDistance);
        dest.writeTypedList(steps);
    }

    public static final Creator<BusPath> CREATOR = new Creator<BusPath>() {
        @Override
        public BusPath createFromParcel(Parcel source) {
            float distance = source.readFloat();
            long duration = source.readLong();
            float walkDistance = source.readFloat();
            List<BusStep> steps = new ArrayList<>();
            source.readTypedList(steps, BusStep.CREATOR);
            return new BusPath(distance, duration, walkDistance, steps);
        }

        @Override
        public BusPath[] newArray(int size) {
            return new BusPath[size];
        }
    };
}
