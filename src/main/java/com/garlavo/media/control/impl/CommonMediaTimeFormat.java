/*
 * Turns media durations and positions in milliseconds into H:mm:ss text for a video controller.
 * All output is written through one reused StringBuilder and a Formatter fixed to the US locale.
 * The last duration's text is cached by value. Live streams show LIVE for their duration, and
 * their positions appear as negative offsets.
 */
package com.garlavo.media.control.impl;

import com.garlavo.media.control.VideoController;

import java.util.Formatter;
import java.util.Locale;

/**
 * Implementation of {@link VideoController.MediaTimeFormat} for
 * essential time format of the source {@link String#format}('H:mm:ss')
 */
public class CommonMediaTimeFormat implements VideoController.MediaTimeFormat {

    private final StringBuilder mStringBuilder;

    private final Formatter mFormatter;

    /**
     * Last formatted duration and its text. A repeat call with the same duration returns the
     * cached String without formatting again.
     */
    private long mLastDuration;

    private String mLastDurationResult;

    public CommonMediaTimeFormat() {
        final StringBuilder sb = new StringBuilder();
        mFormatter = new Formatter(sb, Locale.US);
        mStringBuilder = sb;
    }

    @Override
    public CharSequence formatNone() {
        return "--:--:--";
    }

    /**
     * Live takes precedence over any duration value. Zero or negative durations show the
     * placeholder.
     */
    @Override
    public CharSequence formatDuration(long duration, boolean live) {
        final CharSequence charSequence;

        if (live) {
            charSequence = "LIVE";
        }
        else if (duration <= 0) {
            charSequence = formatNone();
        }
        else {
            if (mLastDurationResult == null || mLastDuration != duration) {
                final String result = format(duration, false);
                mLastDuration = duration;
                mLastDurationResult = result;
                charSequence = result;
            }
            else {
                charSequence = mLastDurationResult;
            }
        }

        return charSequence;
    }

    /**
     * Live positions above zero are clamped to 0, so 3,000 ms gives "-0:00:00". Negative live
     * offsets keep their size.
     */
    @Override
    public CharSequence formatPosition(long position, boolean live) {
        if (live && position > 0) {
            position = 0;
        }
        return format(position, live);
    }

    private String format(long time, boolean live) {
        // Rounds to the nearest second, live offsets back from the end too: 59,500 ms gives 60 s,
        // shown as "0:01:00", and -15,000 ms "-0:00:15". Hours are not wrapped, so 90,000,000 ms
        // gives "25:00:00".
        final int totalSeconds = (int) ((Math.abs(time) + 500) / 1000);
        final int hours = totalSeconds / 3600;
        final int minutes = totalSeconds / 60 % 60;
        final int seconds = totalSeconds % 60;

        // The buffer is cleared and reused on each call. toString copies it out, so strings
        // already returned, including the cached duration, survive later calls.
        final StringBuilder sb = mStringBuilder;
        sb.setLength(0);
        if (live) {
            sb.append("-");
        }
        mFormatter.format("%d:%02d:%02d", hours, minutes, seconds);
        return sb.toString();
    }
}
