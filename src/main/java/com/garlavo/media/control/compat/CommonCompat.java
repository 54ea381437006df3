/*
 * Wraps View layer-type calls behind a strategy chosen once by SDK level in the static
 * initializer. The static methods forward to IMPL. From API 17 setLayerPaint calls
 * View.setLayerPaint directly; from 11 it re-applies the current layer type with the new paint;
 * below 11 every call is a no-op and the type reads as none.
 */
package com.garlavo.media.control.compat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;

public class CommonCompat {

    /**
     * The layer constants are read from View at compile time, so referencing them is allowed even
     * when IMPL is the base version.
     */
    @SuppressLint("InlinedApi")
    public static final int LAYER_TYPE_NONE = View.LAYER_TYPE_NONE;
    @SuppressLint("InlinedApi")
    public static final int LAYER_TYPE_SOFTWARE = View.LAYER_TYPE_SOFTWARE;
    @SuppressLint("InlinedApi")
    public static final int LAYER_TYPE_HARDWARE = View.LAYER_TYPE_HARDWARE;

    /**
     * Set once at class load and shared by all callers; each branch picks the newest
     * implementation the device's API level supports.
     */
    static CommonCompatImpl IMPL;

    static {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 17) {
            IMPL = new JBMR1ViewCompatImpl();
        } else if (version >= 11) {
            IMPL = new HCCommonCompatImpl();
        } else {
            IMPL = new BaseCommonCompatImpl();
        }
    }

    private CommonCompat() {
    }

    public static int getLayerType(View view) {
        return IMPL.getLayerType(view);
    }

    public static void setLayerPaint(View view, Paint paint) {
        IMPL.setLayerPaint(view, paint);
    }

    public static void setLayerType(View view, int layerType, Paint paint) {
        IMPL.setLayerType(view, layerType, paint);
    }

    interface CommonCompatImpl {
        int getLayerType(View view);

        void setLayerPaint(View view, Paint paint);

        void setLayerType(View view, int layerType, Paint paint);
    }

    /**
     * Fallback used below API 11: setters do nothing and getLayerType always reports
     * LAYER_TYPE_NONE.
     */
    static class BaseCommonCompatImpl implements CommonCompatImpl {

        @Override
        public int getLayerType(View view) {
            // nop
            return LAYER_TYPE_NONE;
        }

        @Override
        public void setLayerPaint(View view, Paint paint) {
            // nop
        }

        @Override
        public void setLayerType(View view, int layerType, Paint paint) {
            // nop
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static class HCCommonCompatImpl implements CommonCompatImpl {

        @Override
        public int getLayerType(View view) {
            return view.getLayerType();
        }

        @Override
        public void setLayerPaint(View view, Paint paint) {
            // Applies the paint by re-setting the current layer type together with it, then
            // invalidates the view so it redraws with the paint.
            setLayerType(view, getLayerType(view), paint);
            view.invalidate();
        }

        @Override
        public void setLayerType(View view, int layerType, Paint paint) {
            view.setLayerType(layerType, paint);
        }
    }

    /**
     * Inherits getLayerType and setLayerType from the API 11 version and replaces only
     * setLayerPaint.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    static class JBMR1ViewCompatImpl extends HCCommonCompatImpl {
        @Override
        public void setLayerPaint(View view, Paint paint) {
            // No explicit invalidate is called here; the framework method applies the paint
            // itself.
            view.setLayerPaint(paint);
        }
    }
}
