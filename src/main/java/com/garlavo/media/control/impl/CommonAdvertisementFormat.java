/*
 * Turns ad counter and remaining-time values into display text. One Formatter is reused, writing
 * into a shared StringBuilder with the US locale so digit output does not depend on the device
 * locale. Each call clears the builder first and returns a String copy of the result.
 */
package com.garlavo.media.control.impl;

import com.garlavo.media.control.AdvertisementController;

import java.util.Formatter;
import java.util.Locale;

public class CommonAdvertisementFormat implements AdvertisementController.AdvertisementFormat {

    private static final CharSequence COUNTER_NONE = "";

    private final Formatter mFormatter;

    private final StringBuilder mStringBuilder;

    private String mCounterFormat;

    private String mRemainingFormat;

    public CommonAdvertisementFormat() {
        this("AD %d : %d", ":%02d");
    }

    public CommonAdvertisementFormat(String counterFormat, String remainingFormat) {
        final StringBuilder builder = new StringBuilder();
        mFormatter = new Formatter(builder, Locale.US);
        mStringBuilder = builder;
        setCounterFormat(counterFormat);
        setRemainingFormat(remainingFormat);
    }

    public void setCounterFormat(String format) throws NullPointerException {
        if (format == null) {
            throw new NullPointerException("Format must not be null.");
        }
        mCounterFormat = format;
    }

    public void setRemainingFormat(String format) throws NullPointerException {
        if (format == null) {
            throw new NullPointerException("Format must not be null.");
        }
        mRemainingFormat = format;
    }

    @Override
    public CharSequence formatCounter(int current, int count) {
        // With one ad or none, the counter is an empty string. For example, (1, 1) gives "", while
        // (2, 3) with the default format gives "AD 2 : 3".
        return count > 1 ? format(mCounterFormat, current, count) : COUNTER_NONE;
    }

    @Override
    public CharSequence formatRemaining(long remaining) {
        // Adding 500 ms rounds to the nearest second: 1499 ms gives 1 and 1500 ms gives 2. With
        // the default ":%02d", 2000 ms shows ":02".
        int seconds = (int) (Math.abs(remaining + 500) / 1000);
        return format(mRemainingFormat, seconds);
    }

    private CharSequence format(String format, Object ... args) {
        StringBuilder builder = mStringBuilder;
        // The builder must be emptied first, because Formatter appends to its target.
        builder.setLength(0);
        mFormatter.format(format, args);
        return builder.toString();
    }

}
