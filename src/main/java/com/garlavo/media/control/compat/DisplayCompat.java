/*
 * Reads a display's size into a caller-supplied Point, using Display.getSize from API 13 and
 * getWidth/getHeight below it. The version choice is made once at class load.
 */
package com.garlavo.media.control.compat;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;

public class DisplayCompat {

    private DisplayCompat() {}

    static DisplayCompatImpl IMPL;

    static {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 13) {
            IMPL = new HCMR2DisplayCompatImpl();
        } else {
            IMPL = new BaseDisplayCompatImpl();
        }
    }

    /**
     * Fills and returns the same Point instance, so callers can reuse one object; size must not be
     * null.
     */
    public static Point getSize(Display display, Point size) {
        IMPL.getSize(display, size);
        return size;
    }

    interface DisplayCompatImpl {
        void getSize(Display display, Point size);
    }

    /**
     * Below API 13, copies width and height into the point one by one.
     */
    static class BaseDisplayCompatImpl implements DisplayCompatImpl {

        @Override
        public void getSize(Display display, Point size) {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
    }

    @TargetApi(13)
    static class HCMR2DisplayCompatImpl implements DisplayCompatImpl {
        @Override
        public void getSize(Display display, Point size) {
            // Writes both coordinates in one call.
            display.getSize(size);
        }
    }
}
