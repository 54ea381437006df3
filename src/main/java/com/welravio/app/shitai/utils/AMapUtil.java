/*
 * Formats AMap bus route results into short Chinese captions and converts the search library's
 * point into the 2D map's LatLng. getBusPathDes builds its text from getFriendlyTime and
 * getFriendlyLength. getBusPathTitle strips each line name through getSimpleBusLineName. All
 * methods are static and return "" or null for a null argument.
 */
package com.welravio.app.shitai.utils;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Text for a bus route (its lines, its time and length) and the map's point type.
 */
public class AMapUtil {

    /**
     * The lines ridden, in order, without their direction in brackets: "1路 > 5路". "" for no
     * ride.
     */
    public static String getBusPathTitle(BusPath busPath) {
        if (busPath == null) {
            return "";
        }
        List<BusStep> steps = busPath.getSteps();
        if (steps == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (BusStep step : steps) {
            RouteBusLineItem line = step.getBusLine();
            // Steps with no bus line add nothing, and the separator goes only between names.
            if (line == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(" > ");
            }
            sb.append(getSimpleBusLineName(line.getBusLineName()));
        }
        return sb.toString();
    }

    /**
     * Time, length and walking: "35分钟 | 8.2公里 | 步行650米".
     */
    public static String getBusPathDes(BusPath busPath) {
        if (busPath == null) {
            return "";
        }
        // The casts drop any fraction of a second or metre before formatting.
        String time = getFriendlyTime((int) busPath.getDuration());
        String length = getFriendlyLength((int) busPath.getDistance());
        String walk = getFriendlyLength((int) busPath.getWalkDistance());
        return time + " | " + length + " | 步行" + walk;
    }

    public static LatLng convertToLatLng(LatLonPoint point) {
        if (point == null) {
            return null;
        }
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    /**
     * Seconds for people: "1小时5分钟", "12分钟", "40秒".
     */
    public static String getFriendlyTime(int second) {
        if (second >= 3600) {
            int hour = second / 3600;
            int minute = (second % 3600) / 60;
            // Example: 3900 s gives hour 1 and minute 5, so "1小时5分钟"; 7200 s gives "2小时". Leftover
            // seconds are dropped.
            return minute == 0 ? hour + "小时" : hour + "小时" + minute + "分钟";
        }
        if (second >= 60) {
            // Truncates, so 125 s shows as "2分钟".
            return second / 60 + "分钟";
        }
        return second + "秒";
    }

    /**
     * Metres for people: "12公里" beyond 10 km, "2.5公里" beyond 1 km, else metres rounded to
     * tens ("350米").
     */
    public static String getFriendlyLength(int lenMeter) {
        // Whole kilometres, truncated: 12500 m gives "12公里". Exactly 10000 m takes the next branch
        // and shows "10.0公里".
        if (lenMeter > 10000) {
            return lenMeter / 1000 + "公里";
        }
        if (lenMeter > 1000) {
            // Locale.US keeps the decimal point a dot whatever the device language. One decimal
            // place, e.g. 2500 m gives "2.5公里"; exactly 1000 m falls through to metres.
            DecimalFormat format = new DecimalFormat("##0.0",
                    DecimalFormatSymbols.getInstance(Locale.US));
            return format.format(lenMeter / 1000f) + "公里";
        }
        // Integer division truncates to tens, so 355 gives 350. Values 0 to 9 all show as 10米.
        int dis = lenMeter / 10 * 10;
        if (dis == 0) {
            dis = 10;
        }
        return dis + "米";
    }

    private static String getSimpleBusLineName(String busLineName) {
        if (busLineName == null) {
            return "";
        }
        // Removes every bracketed part, with ASCII and full-width brackets mixed freely. The match
        // is non-greedy, so two groups are removed separately: "5路(a--b)" becomes "5路".
        return busLineName.replaceAll("[(（].*?[)）]", "");
    }
}
