/*
 * Checks the rounding of CommonMediaTimeFormat. 14600 ms rounds up to 15 s, −14600 to −15 s and
 * −14400 to −14 s, so negative live offsets go to the nearest second rather than toward zero. A
 * live duration reads LIVE whatever its length.
 */
package com.garlavo.media.control.impl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Positions of the seek texts, live ones counted back from the end. */
public class CommonMediaTimeFormatTest {

    private final CommonMediaTimeFormat format = new CommonMediaTimeFormat();

    @Test
    public void positionsRoundToTheNearestSecondOnBothSidesOfZero() {
        assertEquals("0:00:15", format.formatPosition(14600, false).toString());
        assertEquals("-0:00:15", format.formatPosition(-15000, true).toString());
        assertEquals("-0:00:15", format.formatPosition(-14600, true).toString());
        assertEquals("-0:00:14", format.formatPosition(-14400, true).toString());
        assertEquals("LIVE", format.formatDuration(60000, true).toString());
    }
}
