/*
 * Recomputes the shared flag DeviceUtil.isFeathImageEnable on each network broadcast from the
 * Wi-Fi-only preference and the active connection, so other code can read that flag instead of
 * asking for connectivity itself.
 */
package com.welravio.app.shitai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welravio.app.shitai.common.DeviceUtil;
import com.welravio.app.shitai.common.PreferenceUtil;

/**
 * Follows network changes for the "images on Wi-Fi only" setting: images may be fetched unless
 * that setting is on and the active network is not Wi-Fi. Registered by MyApplication for Wi-Fi
 * state, network state and connectivity changes.
 */
public class NetBroadCastReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean wifiOnly = PreferenceUtil.getInstance(context.getApplicationContext())
				.getBoolean(Constants.PREFERENCE_KEY_SETTING_ONLY_WIFI_UPLOAD, false);
		// Setting off gives true on any network; setting on gives true only on connected Wi-Fi,
		// and false on mobile data or with no network.
		DeviceUtil.isFeathImageEnable = !wifiOnly || isWifiActive(context);
	}

	private static boolean isWifiActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service counts as not on Wi-Fi, so with the setting on images are
		// blocked.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
