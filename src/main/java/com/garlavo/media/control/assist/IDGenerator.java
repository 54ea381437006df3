/*
 * Hands out integer IDs that cycle from min to max inclusive and then wrap back to min. For
 * example, with 0 and 2 the calls return 0, 1, 2, 0. The default range is 0 to 0xffff.
 */
package com.garlavo.media.control.assist;

public class IDGenerator
{
    private final int mMin;

    private final int mMax;

    private int mNext;

    public IDGenerator()
    {
        this(0, 0x0000ffff);
    }

    public IDGenerator(int min, int max) throws IllegalArgumentException
    {
        if (min >= max)
        {
            throw new IllegalArgumentException("Illegal min/max value.");
        }
        mMin = min;
        mMax = max;
        mNext = min;
    }

    public int next()
    {
        int next = mNext;
        if (next >= mMax)
        {
            mNext = mMin;
        }
        else
        {
            mNext = next + 1;
        }
        return next;
    }
}
