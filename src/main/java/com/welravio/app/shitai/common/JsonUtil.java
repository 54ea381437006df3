/*
 * Walks an org.json tree depth first: toValue sends each object back to jsonToMap and each array
 * back to jsonToList, so nesting is kept as maps inside lists inside maps. Leaves turn into their
 * toString text, which means numbers and booleans come out as Strings.
 */
package com.welravio.app.shitai.common;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns org.json trees into plain collections: every object becomes a HashMap<String, Object>,
 * every array an ArrayList<Object>, JSON null becomes null and every other value its text, so
 * readers can cast values to String (ConfigManager does).
 */
public class JsonUtil {

	/**
	 * The elements of the array in order; an array of objects gives a list of HashMaps.
	 */
	public static List<?> jsonToList(JSONArray array) {
		ArrayList<Object> list = new ArrayList<Object>();
		// A null array gives an empty list, never null.
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			// opt reads each element without throwing; the element is then converted by toValue.
			list.add(toValue(array.opt(i)));
		}
		return list;
	}

	/**
	 * Copies every key of the object into a new HashMap; a null object gives an empty map. The
	 * JSON key order is not kept.
	 */
	public static Map<String, Object> jsonToMap(JSONObject object) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (object == null) {
			return map;
		}
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toValue(object.opt(key)));
		}
		return map;
	}

	private static Object toValue(Object value) {
		// Both a missing value and JSONObject.NULL become Java null, so a null map entry cannot
		// tell a JSON null from nothing.
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		if (value instanceof JSONObject) {
			return jsonToMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return jsonToList((JSONArray) value);
		}
		// Every other leaf becomes its text, e.g. the number 3 gives "3" and true gives "true";
		// readers must parse these themselves.
		return value.toString();
	}
}
