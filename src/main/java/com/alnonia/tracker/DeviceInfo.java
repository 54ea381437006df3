/*
 * Gathers device, network and install facts as strings for tracking requests. Most getters cache
 * their first result in static fields, so values such as the operator name or device id are read
 * once per process and never refreshed. Some lookups fall back when the system gives nothing
 * usable: the device id falls back to the Android ID, and the advertising id is fetched on a
 * background thread. It also supplies helpers for building ids: random and time-based strings, and
 * an uppercase MD5 hex digest.
 */
package com.alnonia.tracker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import java.io.InputStream;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;

final class DeviceInfo {

    static String randomString(int len) {
        String s = "";
        String matrix = "abcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < len; i++) {
            // Math.random() * 35, once rounded, gives an index from 0 to 35, which covers all 36
            // characters of the matrix.
            s += matrix.charAt((int) Math.round(Math.random() * 35));
        }
        return s;
    }

    /**
     * Generates an id from the current time in seconds followed by six random characters.
     */
    static String timestampId() {
        String ms = "" + System.currentTimeMillis();
        // Dropping the last three digits of the millisecond count gives whole seconds:
        // "1234567890123" becomes "1234567890", so the id has 16 characters.
        ms = ms.substring(0, ms.length() - 3);
        ms += randomString(6);

        return ms;
    }

    /**
     * Get platform magic value, here returns "Android" for all android phones.
     */
    static String getPlatform() {
        return "Android";
    }

    /**
     * The Android release version.
     */
    static String getVersion() {
        if (version == null) {
            version = Build.VERSION.RELEASE;
        }

        return version;
    }

    /**
     * The end-user-visible name for the end product.
     */
    static String getModel() {
        if (model == null) {
            model = Build.MODEL;
        }

        return model;
    }

    /**
     * The manufacturer of the product/hardware.
     */
    static String getManufacturer() {
        if (manufacturer == null) {
            manufacturer = Build.MANUFACTURER;
        }

        return manufacturer;
    }

    /**
     * The locale of the devie, e.g. "en_CN", which has country, language
     * information.
     */
    static String getLocale() {
        Locale locale = Locale.getDefault();

        // An empty country gives a trailing underscore, such as "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * This will get the gmt offset,e.g "8".
     */
    static String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        int gmtOffset = tz.getRawOffset();
        // The raw offset leaves out daylight saving. For example, +5:30 is 19800000 ms, which is
        // 5.5 and rounds to "6", while -3.5 rounds to "-3".
        double m = gmtOffset / (60 * 60 * 1000.0);

        return "" + Math.round(m);
    }

    /**
     * Get the resolution of screen,e.g "1080*1800".
     */
    static String getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        // Width and height in pixels, joined by "*".
        return point.x + "*" + point.y;
    }

    /**
     * Returns the alphabetic name of current registered operator.
     */
    static String getNetworkOperator(Context context) {
        // The first name returned, even an empty one, is cached for the rest of the process.
        if (networkOperator == null) {
            networkOperator = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE))
                    .getNetworkOperatorName();
        }

        return networkOperator;
    }

    static String getNetworkType(Context context) {
        /** Unknown network class */
        String TYPE_UNKNOWN = "unknown";

        /** class of broadly defined "Ethernet" */
        String TYPE_ETHERNET = "ethernet";

        /** class of broadly defined "WIFI" */
        String TYPE_WIFI = "wifi";

        /** Generation of 2.5G networks */
        String TYPE_2G = "2g";

        /** Generation of 3G networks */
        String TYPE_3G = "3g";

        /** Generation of 4G networks */
        String TYPE_4G = "4g";

        /** No active network */
        String TYPE_NONE = "none";

        ConnectivityManager conMan = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();

        boolean isWifi = false;
        int type = -1;

        // No active network returns "none", and Ethernet returns at once. Mobile subtypes map to
        // 2g, 3g or 4g, where 3g also matches by subtype name for codes not in the list. Wi-Fi,
        // mobile subtypes matched by nothing, and all other network types fall through to the
        // wifi/unknown choice below.
        if (netInfo != null) {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                isWifi = true;
            } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return TYPE_ETHERNET;
            } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                String subTypeName = netInfo.getSubtypeName().toLowerCase(Locale.US);
                type = netInfo.getSubtype();

                if (type == TelephonyManager.NETWORK_TYPE_GPRS
                        || type == TelephonyManager.NETWORK_TYPE_EDGE
                        || type == TelephonyManager.NETWORK_TYPE_CDMA
                        || type == TelephonyManager.NETWORK_TYPE_1xRTT
                        || type == TelephonyManager.NETWORK_TYPE_IDEN) {
                    return TYPE_2G;
                } else if (type == TelephonyManager.NETWORK_TYPE_UMTS
                        || type == TelephonyManager.NETWORK_TYPE_EVDO_0
                        || type == TelephonyManager.NETWORK_TYPE_EVDO_A
                        || type == TelephonyManager.NETWORK_TYPE_HSDPA
                        || type == TelephonyManager.NETWORK_TYPE_HSUPA
                        || type == TelephonyManager.NETWORK_TYPE_HSPA
                        || type == TelephonyManager.NETWORK_TYPE_EVDO_B
                        || type == TelephonyManager.NETWORK_TYPE_EHRPD
                        || type == TelephonyManager.NETWORK_TYPE_HSPAP
                        || subTypeName.equalsIgnoreCase("TD-SCDMA")
                        || subTypeName.equalsIgnoreCase("WCDMA")
                        || subTypeName.equalsIgnoreCase("CDMA2000")) {
                    // TD-SCDMA networkType is 17
                    return TYPE_3G;
                } else if (type == TelephonyManager.NETWORK_TYPE_LTE) {
                    return TYPE_4G;
                }
            }
        } else {
            // not connected to the internet
            return TYPE_NONE;
        }

        // The local TYPE_WIFI is reused as the result, holding "wifi" or "unknown".
        if (isWifi) {
            TYPE_WIFI = "wifi";
        } else {
            TYPE_WIFI = TYPE_UNKNOWN;
        }

        return TYPE_WIFI;
    }

    static Pair<String, String> getMacAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface
                    .getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                byte[] rawByte = networkInterface.getHardwareAddress();

                // The first interface whose name contains "wlan" and has a non-empty hardware
                // address wins; other interfaces are formatted and then skipped.
                int index = networkInterface.getName().indexOf("wlan");
                if (rawByte != null && rawByte.length != 0) {
                    StringBuilder macbuf = new StringBuilder();
                    StringBuilder mac2buf = new StringBuilder();

                    // Each byte becomes two uppercase hex digits, so bytes 0x02 and 0x1A give
                    // "021A" and "02:1A" once the trailing colon is removed.
                    for (byte byteMac : rawByte) {
                        macbuf.append(String.format("%02X", byteMac));
                        mac2buf.append(String.format("%02X:", byteMac));
                    }

                    if (mac2buf.length() > 0)
                        mac2buf.deleteCharAt(mac2buf.length() - 1);

                    if (index != -1) {
                        return new Pair<String, String>(macbuf.toString(),
                                mac2buf.toString());
                    }
                }
            }

        } catch (Exception e) {
            AlnoniaWebDissector.getInstance().sendErrorReport("getMAC", e);
        }

        // Reached when no wlan interface qualifies, and after an exception has been reported.
        return new Pair<String, String>("", "");
    }

    /**
     * The Android ID.
     */
    @SuppressLint("HardwareIds")
	static String getAndroidId(Context context) {
        if (androidId == null) {
            androidId = android.provider.Settings.System.getString(
                    context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID
            );
        }

        return androidId;
    }

    /**
     * The device's Advertising Id.
     */
    static String getAdvertisingId(final Context context) {
        // The first call starts the lookup and returns the current value, null, at once. Later
        // calls see the id once the thread has set it, or "" if the class is absent or the lookup
        // failed. Each call made before the thread finishes starts another thread.
        if (advertisingId == null) {
            //Should not execute AdvertisingIdClient.getAdvertisingIdInfo within main thread!
            new Thread() {
                @Override
                public final void run() {
                    try {
                        Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                        advertisingId = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                    } catch (Exception e) {
                        advertisingId = "";
                    }
                }
            }.start();
        }

        return advertisingId;
    }

    static String getSubscriberId(Context context) {
        if (subscriberId == null) {
            try {
                subscriberId = ((TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            } catch (Exception e) {
                // A failure is cached as ""; a null result stays null, so the next call asks
                // again.
                subscriberId = "";
            }
        }

        return subscriberId;
    }

    /**
     * The unique device id, falling back to the Android ID when the device id
     * is missing or looks like a placeholder.
     */
    static String getDeviceId2(Context context) {
        if (deviceId == null) {
            try {
                deviceId = ((TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE))
                        .getDeviceId();
            } catch (Exception e) {
            }

            // Falls back when the id is missing, one character long, all one repeated character
            // such as "000000000000000", or exactly "Unknown"; an exception above leaves the id
            // null and so also falls back.
            if (deviceId == null || deviceId.length() == 1 || isSameContinuousChars(deviceId)
                    || isFromArray(unknownDeviceIds, deviceId)) {
                deviceId = getAndroidId(context);
            }
        }

        return deviceId;
    }

    static String getDownloadOrigin(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored value skips the asset scan; only a non-empty file content is stored, so an
        // empty file is read again on each call.
        String s = sp.getString("download_origin", null);
        if (s == null) {
            try {
                AssetManager assetManager = context.getResources().getAssets();

                String[] files;
                files = assetManager.list("");
                if (files != null)
                    for (String filename : files) {
                        if (filename.equals("download_origin.txt")) {
                            InputStream inputStream = assetManager.open(filename);
                            byte[] buffer = null;

                            // The whole file is read in one read of available() bytes and decoded
                            // with the platform default charset; the method returns null when
                            // neither the preference nor the asset exists.
                            int size = inputStream.available();
                            buffer = new byte[size];
                            inputStream.read(buffer);

                            s = new String(buffer);

                            inputStream.close();

                            if (s.length() > 0) {
                                sp.edit().putString("download_origin", s).apply();
                            }

                            break;
                        }

                    }
            } catch (Exception e) {
            }
        }

        return s;
    }

    private static boolean isSameContinuousChars(String s) {
        // Null and one-character strings count as repeated, so getDeviceId2 rejects them too;
        // "aaaa" gives true and "aab" gives false.
        if (s == null || s.length() <= 1)
            return true;

        char c = s.toCharArray()[0];
        char[] buf = s.toCharArray();
        for (int i = 1; i < buf.length; ++i)
            if (c != buf[i])
                return false;

        return true;
    }

    private static boolean isFromArray(String[] array, String s) {
        for (String temp : array) {
            if (temp.equals(s)) {
                return true;
            }
        }
        return false;
    }

    static String md5(String s) {
        // Null and empty input are returned unchanged, not hashed.
        if (s == null || s.equals(""))
            return s;

        char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        try {
            byte[] strTemp = s.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);

            byte[] md = mdTemp.digest();
            int j = md.length;
            char[] str = new char[j * 2];
            int k = 0;
            for (byte byte0 : md) {
                // The byte is sign-extended to int, but masking after the shift keeps only the
                // high nibble: -85 (0xAB) gives 'A', then 'B', so the result is 32 uppercase hex
                // characters.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }

            return new String(str);

        } catch (Exception e) {
            // Any failure in getting the digest or hashing gives null.
            return null;
        }
    }

    /**
     * Get whether the device is a table.
     *
     * @param context the context.
     * @return Whether the device is a tablet.
     */
    static boolean isTablet(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        float widthPixels = metrics.widthPixels;
        float heightPixels = metrics.heightPixels;
        float widthDpi = metrics.xdpi;
        float heightDpi = metrics.ydpi;
        float widthInches = widthPixels / widthDpi;
        float heightInches = heightPixels / heightDpi;
        // Example: 1200x1920 pixels at 240 dpi is 5 by 8 inches, a diagonal of about 9.43, which
        // passes the 6-inch test; the screenLayout must also be LARGE or above.
        double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
        boolean isTablet = diagonalInches >= 6.0;
        return isTablet && (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Matched exactly and case-sensitively against the reported device id.
     */
    private static String[] unknownDeviceIds = { "Unknown" };
    /**
     * Process-wide caches filled lazily by the getters above; a null value means not yet fetched.
     */
    private static String deviceId, version; //Hardware Info
    private static String networkOperator, androidId, advertisingId, subscriberId, model, manufacturer; //Other Hardware Info
}
