/*
 * Reads a value from nested string-keyed maps by walking a dot-separated path such as a.b.c, one
 * map level per segment.
 */
package com.welravio.app.shitai.common;

import java.util.List;
import java.util.Map;

/**
 * 
 *         获取map指定 根据 key.subkey的方式获取值
 */
public class MapingUtil {

	public static Object getMappingObject(Map<String, Object> map, String key) {

		return map.get(key);
	}

	/**
	 * 根据 key.subkey获取map中指定值
	 * 
	 * @param keyStr
	 *            key.subkey
	 */
	public static String getMappingValue(Map<String, Object> map, String keyStr) {

		// With {a:{b:5}}, "a.b" gives "5". The first value that is not a map ends the walk, even
		// before the last segment; a list gives null, and a missing segment is skipped at the same
		// level.
		String[] keys = keyStr.split("\\.");
		Map<String, Object> tem = map;
		try {
			for (String string : keys) {
				Object obj = tem.get(string);

				if (obj != null) {

					if (!(obj instanceof Map)) {

						if (obj instanceof List) {
							return null;
						} else {
							return obj.toString();

						}
					} else {
						tem = (Map<String, Object>) obj;
					}

				}
			}

		} catch (ClassCastException e) {
			e.printStackTrace();

		}
		return null;

	}

}
