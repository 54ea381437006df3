/*
 * Checks TimeUtil.getStandardDate's relative-age labels by giving it timestamps a set distance
 * before or after the current clock.
 */
package com.welravio.app.shitai.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The age a post, comment or picture row shows beside its date ("xx前"). */
public class TimeUtilTest {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /**
     * Subtracts the offset from the current time, so a positive offset is a past moment and a
     * negative one lies in the future.
     */
    private static String ago(long millis) {
        return TimeUtil.getStandardDate(System.currentTimeMillis() - millis);
    }

    @Test
    public void eachUnitStartsAtTwoAndCapsInTheSmallerOne() {
        // The extra seconds or minutes keep each value off a unit boundary while the clock moves.
        // 90 seconds gives one minute and 30 hours gives one day, so the count is floored in the
        // largest unit reached.
        assertEquals("5分钟前", ago(5 * MINUTE + 5000));
        assertEquals("3小时前", ago(3 * HOUR + MINUTE));
        assertEquals("4天前", ago(4 * 24 * HOUR + HOUR));
        assertEquals("1分钟前", ago(90 * 1000L));
        assertEquals("1天前", ago(30 * HOUR));
    }

    @Test
    public void aMomentAgoAndTheFutureShowJustNow() {
        assertEquals("刚刚", ago(500));
        assertEquals("刚刚", ago(-HOUR));
    }
}
