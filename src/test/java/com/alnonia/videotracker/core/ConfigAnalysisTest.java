/*
 * Tests that ConfigAnalysis, given a config as a list of text lines, reports through Analysis()
 * whether the text is an acceptable config and exposes the parsed values through its getters.
 */
package com.alnonia.videotracker.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** What ConfigAnalysis accepts as a config. */
public class ConfigAnalysisTest {

    /**
     * A fresh ConfigAnalysis for each call, so no parsed state carries from one refused case into
     * the next.
     */
    private static boolean accepts(String... lines) {
        return new ConfigAnalysis(Arrays.asList(lines)).Analysis();
    }

    @Test
    public void keepsDefaultsSkipsCommentsAndCollectsEveryAddress() {
        // Comment lines and blank lines are skipped, spaces around key and value are trimmed, an
        // unknown key is ignored, and repeated addr lines add up in order.
        ConfigAnalysis a = new ConfigAnalysis(Arrays.asList("# profile 200151", "", " addr = http://a/c ",
                "unknown=1", "addr=http://b/c", "realaddr=http://a/r"));
        assertTrue(a.Analysis());
        assertEquals(Arrays.asList("http://a/c", "http://b/c"), a.getAddrList());
        assertEquals(Arrays.asList("http://a/r"), a.getRealaddrList());
        // No samplerate, sendfrequency or backgroundlc line was given, so these are the defaults:
        // 1, 60000 and 0.
        assertEquals(1f, a.getSampleRate(), 0f);
        assertEquals(60000, a.getSendFrequency());
        assertEquals(0, a.getBackgroundlc());
    }

    @Test
    public void refusesBadNumbersOutOfRangeValuesAndATextWithoutCollectors() {
        assertFalse(accepts("samplerate=half", "addr=http://a/c"));
        assertFalse(accepts("samplerate=1.5", "addr=http://a/c"));
        assertFalse(accepts("sendfrequency=0", "addr=http://a/c"));
        assertFalse(accepts("backgroundlc=-1", "addr=http://a/c"));
        // A realaddr alone is not enough; at least one addr line is required.
        assertFalse(accepts("samplerate=1", "realaddr=http://a/r"));
        // An HTML error page has no addr line, so it is refused like any text without collectors.
        assertFalse(accepts("<html><body>502 Bad Gateway</body></html>"));
    }
}
