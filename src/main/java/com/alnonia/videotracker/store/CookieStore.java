/*
 * Keeps one cached store per name, each backed by a private SharedPreferences file named by a
 * fixed prefix plus the store name. The constructor is private, so getInstance must run before any
 * get or set.
 */
package com.alnonia.videotracker.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * A named key/value store kept in the app's SharedPreferences, so its values outlive the process.
 * One instance per store name.
 */
public class CookieStore {

	private static final String PREFERENCES_PREFIX = "_GVD_TRACKER_";

	/**
	 * This map is never cleared, so a name maps to the same instance for the life of the process;
	 * a later call's context is used only when the name is new.
	 */
	private static final Map<String, CookieStore> _stores = new HashMap<String, CookieStore>();

	private final SharedPreferences _preferences;

	private CookieStore(SharedPreferences preferences) {
		_preferences = preferences;
	}

	public static synchronized CookieStore getInstance(String storeName, Context context) {
		CookieStore store = _stores.get(storeName);
		if (store == null) {
			store = new CookieStore(context.getSharedPreferences(
					PREFERENCES_PREFIX + storeName, Context.MODE_PRIVATE));
			_stores.put(storeName, store);
		}
		return store;
	}

	/**
	 * @return the stored value, or null when the key was never set
	 */
	public String getValue(String key) {
		return _preferences.getString(key, null);
	}

	public void addOrSetValue(String key, String value) {
		// commit() writes synchronously on the calling thread, and its success result is ignored.
		_preferences.edit().putString(key, value).commit();
	}
}
