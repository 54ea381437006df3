/*
 * Reads device identifiers from Android system services through static methods. getDeviceId,
 * getImei and getODIN1 return MD5 hashes made by CommonUtil.md5, while the MAC, Bluetooth and
 * advertising-ID getters return raw values. getDeviceId chains sources in order: telephony ID, the
 * Wi-Fi MAC from getLocalMacAddress, the Bluetooth address, then a random UUID, and takes the
 * first one that is neither null nor empty. The only shared state is the advertising ID, which
 * getAAID fills in from a background thread.
 */
package com.alnonia.videotracker.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.alnonia.videotracker.debug.TrackerLog;

import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;

public class HardwareHelper {

    /**
     * 获取设备ID的MD5，依次回退到Mac地址、蓝牙地址、随机UUID
     */
    public static String getDeviceId(Context activity) {

        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        if (deviceId == null || deviceId.equals("")) {
            deviceId = getLocalMacAddress(activity);
            if (deviceId == null || deviceId.equals("")) {
                deviceId = getBlueToothId();
                if (deviceId == null || deviceId.equals("")) {
                    // A random UUID differs on every call that reaches this branch, so the
                    // resulting ID is stable only when a hardware source answers.
                    deviceId = UUID.randomUUID().toString();
                }
            }
        }

        // Whichever source won is hashed, so callers never see the raw telephony ID, MAC or UUID.
        return CommonUtil.md5(deviceId);
    }

    /**
     * 有些厂商或者设备无法获得deviceID，则getLocalMacAddress
     */
    public static String getLocalMacAddress(Context activity) {
        String address;
        // A telephony ID that is null, empty or all zeros counts as an emulator, and an empty MAC
        // is returned so that getDeviceId falls through to Bluetooth.
        if (isEmulator(activity))
            address = "";
        else {
            WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            address = info.getMacAddress();
        }
        return address;
    }

    /**
     * 有些特殊的device可能获取不到 Mac 地址和deviceID
     */
    public static String getBlueToothId() {
        String id = null;
        try {
            // Any exception is logged and gives null, including the one thrown when the device has
            // no Bluetooth and getDefaultAdapter returns null.
            String btMac = BluetoothAdapter.getDefaultAdapter().getAddress();
            if (btMac != null)
                id = btMac;
        } catch (Exception e) {
            TrackerLog.e("[HardwareHelper.getBlueToothId]", e.getLocalizedMessage());
        }
        return id;
    }

    private static boolean isEmulator(Context activity) {
        TelephonyManager telmgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        String deviceID = telmgr.getDeviceId();
        // The literal is the receiver of equalsIgnoreCase, so a null deviceID reaches the null
        // check without a NullPointerException.
        if ("000000000000000".equalsIgnoreCase(deviceID) || deviceID == null || deviceID.equals(""))
            return true;
        return false;
    }

    /**
     * 获取IEMI号
     */
    public static String getImei(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        String imei = manager.getDeviceId();
        return CommonUtil.md5(imei);
    }

    /**
     * 获取ODIN1
     * <p/>
     * The value mean : android ID
     */
    public static String getODIN1(Context context) {
        String androidId =
                Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return CommonUtil.md5(androidId);
    }

    /**
     * 获取AAID，在子线程中读取，返回上一次读取到的值
     * <p/>
     * google number，由google分配
     */
    private static String aaid;

    public static String getAAID(final Context context) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Class.forName throws if Play services is absent at runtime; the catch then
                    // stores an empty ID instead of crashing the thread.
                    Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                    AdvertisingIdClient.Info adInfo =
                            AdvertisingIdClient.getAdvertisingIdInfo(context);
                    aaid = adInfo.getId();
                } catch (Exception e) {
                    aaid = "";
                }
            }
        }.start();

        // Returns whatever an earlier thread stored, so the first call may still see null. Each
        // call also starts one more lookup thread.
        return aaid;
    }

    /**
     * 获取mac地址
     */
    public static String getMAC() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                    en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                byte[] mac = intf.getHardwareAddress();
                // Only an interface whose name contains "wlan" is returned; any other interface is
                // formatted but skipped.
                int wlanIndex = intf.getName().indexOf("wlan");
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // Each byte becomes two uppercase hex digits and a colon, so bytes 0x0A, 0x1B
                    // give "0A:1B:", and the trailing colon is removed next.
                    buf.append(String.format("%02X:", aMac));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                if (wlanIndex != -1) {
                    return buf.toString();
                }
            }
        } catch (Exception ex) {
            TrackerLog.e("[HardwareHelper.getMAC]", ex.getLocalizedMessage());
        }

        // A dash is returned when no wlan interface has a hardware address or when enumeration
        // throws.
        return "-";
    }
}
