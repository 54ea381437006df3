/*
 * Computes the great-circle distance in metres between two points given in degrees, and formats a
 * distance as short text for a list.
 */
package com.welravio.app.shitai.common;

import java.util.Locale;

/**
 * Distance between two points given in degrees, and its text for a list row.
 */
public class MapUtil {

	private static final double DEF_PI180 = Math.PI / 180.0;
	/** Earth radius in metres. */
	private static final double DEF_R = 6370693.5;

	/**
	 * Great-circle distance in metres; note the order: longitude before latitude for each point.
	 */
	public static double GetShortDistance(double lon1, double lat1, double lon2, double lat2) {
		// Haversine formula: the latitudes and the longitude difference are turned into radians
		// first, then a is the squared half-chord between the points.
		double radLat1 = lat1 * DEF_PI180;
		double radLat2 = lat2 * DEF_PI180;
		double dLat = radLat2 - radLat1;
		double dLon = (lon2 - lon1) * DEF_PI180;
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// c is the central angle in radians; metres are c times the radius. Worked case: 1 degree
		// of longitude on the equator gives c ≈ 0.0174533 and about 111,190 m.
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return DEF_R * c;
	}

	/**
	 * Metres for people: "850m" below a kilometre, "1.2km" from there on.
	 */
	public static String getDistanceString(double distance) {
		if (distance < 1000) {
			// The cast drops the fraction, so 999.9 gives "999m".
			return (int) distance + "m";
		}
		// Locale.US keeps a dot as the decimal mark whatever the phone's language; 1260 gives
		// "1.3km".
		return String.format(Locale.US, "%.1fkm", distance / 1000);
	}
}
