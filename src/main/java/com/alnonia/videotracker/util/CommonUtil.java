/*
 * Reads device and app facts for reports, namely the app label and version and the network class,
 * and hashes text to MD5. Every method catches its own exceptions, logs them and returns a
 * fallback instead of throwing.
 */
package com.alnonia.videotracker.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.alnonia.videotracker.debug.TrackerLog;

import java.security.MessageDigest;

public class CommonUtil {

	/**
	 * @return the app's label, or "-" when it cannot be read
	 */
	public static String getApplicationName(Context context) {
		try {
			return context.getPackageManager()
					.getApplicationLabel(context.getApplicationInfo()).toString();
		} catch (Exception e) {
			TrackerLog.e("CommonUtil.getApplicationName", e.getMessage());
			return "-";
		}
	}

	/**
	 * @return the app's version name, or "-" when it has none
	 */
	public static String getApplicationVersion(Context context) {
		try {
			String version = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
			return version == null ? "-" : version;
		} catch (Exception e) {
			TrackerLog.e("CommonUtil.getApplicationVersion", e.getMessage());
			return "-";
		}
	}

	/**
	 * @return "wifi", "ethernet", "2g", "3g", "4g", "5g", "mobile" (another mobile class),
	 *         "none" without a network, or "unknown"
	 */
	public static String getNetworkType(Context context) {
		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			// No active network, or one that is not yet connected, counts as "none" before any
			// type is looked at.
			if (info == null || !info.isConnected()) {
				return "none";
			}
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return "wifi";
			}
			if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
				return "ethernet";
			}
			// Any other transport, such as Bluetooth or VPN, ends here as "unknown"; only mobile
			// falls through to the subtype table.
			if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
				return "unknown";
			}
			// Mobile subtypes are grouped into generations; a subtype that is not listed, for
			// instance an unknown one, returns "mobile".
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return "2g";
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return "3g";
			case TelephonyManager.NETWORK_TYPE_LTE:
				return "4g";
			case TelephonyManager.NETWORK_TYPE_NR:
				return "5g";
			default:
				return "mobile";
			}
		} catch (Exception e) {
			// A null connectivity service makes the call on it throw, which lands here and gives
			// "unknown".
			TrackerLog.e("CommonUtil.getNetworkType", e.getMessage());
			return "unknown";
		}
	}

	/**
	 * @return the 32 upper-case hex digits of the text's MD5 (UTF-8), or the text itself when it
	 *         is null or empty
	 */
	public static String md5(String text) {
		if (text == null || text.length() == 0) {
			return text;
		}
		try {
			// The checked exceptions here come from an unknown algorithm or charset name; either
			// is logged and gives null.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Each of the 16 digest bytes becomes two upper-case hex digits, with negatives
				// taken as unsigned: 10 gives "0A" and -1 gives "FF", so the result has 32
				// characters.
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			TrackerLog.e("CommonUtil.md5", e.getMessage());
			return null;
		}
	}
}
