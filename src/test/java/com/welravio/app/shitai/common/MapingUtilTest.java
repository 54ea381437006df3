/*
 * Pins down MapingUtil.getMappingValue on nested maps built by map(). A dotted path walks one map
 * per segment, and a non-string leaf comes back as its string form. A segment missing from the
 * current map is skipped, and the walk goes on with the next one. A path that ends on a list or a
 * map gives null.
 */
package com.welravio.app.shitai.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** ConfigManager reads each config entry's id and parameters by a "key.subkey" path. */
public class MapingUtilTest {

    /**
     * Takes alternating key and value arguments; keys must be Strings and the count must be even.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void walksNestedMapsByDottedPath() {
        Map<String, Object> entry = map("id", "feed.greeting",
                "params", map("title", "hello", "forceUpgrade", Boolean.TRUE));
        assertEquals("feed.greeting", MapingUtil.getMappingValue(entry, "id"));
        assertEquals("hello", MapingUtil.getMappingValue(entry, "params.title"));
        // The Boolean leaf comes back as the string "true".
        assertEquals("true", MapingUtil.getMappingValue(entry, "params.forceUpgrade"));
    }

    @Test
    public void aMissingSegmentIsSkippedAndAListOrAMapEndsWithNull() {
        Map<String, Object> entry = map("params", map("title", "hello", "numbers", Arrays.asList("1")));
        // "nothing" is absent at the top, so it is skipped, and the rest resolves as params.title.
        assertEquals("hello", MapingUtil.getMappingValue(entry, "nothing.params.title"));
        assertNull(MapingUtil.getMappingValue(entry, "params.numbers"));
        assertNull(MapingUtil.getMappingValue(entry, "params"));
    }
}
