/*
 * Hides SurfaceHolder differences across API levels behind an implementation picked once at class
 * load: API 18 and up, 11 to 17, or earlier. Callers ask isNeedSurfaceType before setting a legacy
 * surface type, and get the default display's pixel format through one path shared by all levels.
 */
package com.garlavo.media.control.compat;

import android.content.Context;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.WindowManager;

public class SurfaceCompat {

    /**
     * Surface type codes handed unchanged to SurfaceHolder.setType; below API 11 they are passed
     * through as given.
     */
    public static final int SURFACE_TYPE_NORMAL = 0;

    static SurfaceCompatImpl IMPL;

    static {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 18) {
            IMPL = new JB2SurfaceCompatImpl();
        } else if (version >= 11) {
            IMPL = new HCSurfaceCompatImpl();
        } else {
            IMPL = new BaseSurfaceCompatImpl();
        }
    }

    private SurfaceCompat() {
    }

    public static boolean isReusable() {
        return IMPL.isReusable();
    }

    /**
     * True only with the base implementation, that is below API 11.
     */
    public static boolean isNeedSurfaceType() {
        return IMPL.isNeedSurfaceType();
    }

    public static int getPixelFormat(Context context) {
        return IMPL.getPixelFormat(context);
    }

    public static final int SURFACE_TYPE_HARDWARE = 1;
    public static final int SURFACE_TYPE_GPU = 2;
    public static final int SURFACE_TYPE_PUSH_BUFFERS = 3;

    public static void setSurfaceType(SurfaceHolder holder, int type) {
        IMPL.setSurfaceType(holder, type);
    }

    interface SurfaceCompatImpl {
        boolean isReusable();

        boolean isNeedSurfaceType();

        void setSurfaceType(SurfaceHolder holder, int type);

        int getPixelFormat(Context context);
    }

    static class BaseSurfaceCompatImpl implements SurfaceCompatImpl {
        @Override
        public boolean isReusable() {
            return true;
        }

        @Override
        public boolean isNeedSurfaceType() {
            return true;
        }

        @Override
        public int getPixelFormat(Context context) {
            // Shared by all levels because the newer implementations do not override it; the
            // context must provide a window service.
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            return wm.getDefaultDisplay().getPixelFormat();
        }

        @Override
        public void setSurfaceType(SurfaceHolder holder, int type) {
            holder.setType(type);
        }
    }

    /**
     * From API 11 the surface type is no longer set, and isNeedSurfaceType reports false so
     * callers can skip preparing one.
     */
    static class HCSurfaceCompatImpl extends BaseSurfaceCompatImpl {
        @Override
        public boolean isNeedSurfaceType() {
            return false;
        }

        @Override
        public void setSurfaceType(SurfaceHolder holder, int type) {
            // nop SurfaceHolder.setType deprecated.
        }
    }

    /**
     * Extends the API 11 behaviour and only restates isReusable as true.
     */
    static class JB2SurfaceCompatImpl extends HCSurfaceCompatImpl {

        @Override
        public boolean isReusable() {
            return true;
        }
    }
}
