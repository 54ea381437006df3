/*
 * Wraps one private SharedPreferences file in a lazily created singleton and gives typed getters
 * with fixed defaults. Setters write through apply, so a value can be read back at once in memory
 * while the disk write finishes later.
 */
package com.welravio.app.shitai.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file shared by the whole app. The instance is made once, with the
 * application context of the first caller, and every later getInstance answers with it whatever
 * context it is given; request.API relies on this, because it passes a null context.
 */
public class PreferenceUtil {

	private static final String PREFERENCE_NAME = "shitai_preferences";

	private static PreferenceUtil instance;

	private final SharedPreferences mPreferences;

	/**
	 * Only the application context is kept, so the singleton never holds on to the activity it was
	 * first called from.
	 */
	private PreferenceUtil(Context context) {
		mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * The first call must carry a context; a null context is only accepted once the instance
	 * exists.
	 */
	public static synchronized PreferenceUtil getInstance(Context context) {
		// synchronized, so two threads racing on the first call cannot create two instances.
		if (instance == null) {
			if (context == null) {
				// A first call without a context has nothing to open the file with; it fails here
				// rather than later with a NullPointerException.
				throw new IllegalStateException(
						"PreferenceUtil.getInstance needs a Context before its first use");
			}
			instance = new PreferenceUtil(context);
		}
		return instance;
	}

	/**
	 * A missing key gives "", so callers can call equals on the result.
	 */
	public String getString(String key) {
		return mPreferences.getString(key, "");
	}

	public void setString(String key, String value) {
		// apply writes to disk in the background and reports no failure; the new value is visible
		// to the next get at once.
		mPreferences.edit().putString(key, value).apply();
	}

	/**
	 * A missing key gives false.
	 */
	public boolean getBoolean(String key) {
		return mPreferences.getBoolean(key, false);
	}

	/**
	 * Like getBoolean(String) but with the caller's default in place of false.
	 */
	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).apply();
	}

	/**
	 * A missing key gives 0.
	 */
	public int getInt(String key) {
		return mPreferences.getInt(key, 0);
	}

	public void setInt(String key, int value) {
		mPreferences.edit().putInt(key, value).apply();
	}
}
