/*
 * Not a class of the AMap 2D map SDK: the common part of the stand-in overlays BusLineOverlay
 * and BusRouteOverlay (that SDK's jar has no overlay package). It puts markers and polylines on
 * the served AMap, remembers them so that removeFromMap can take them off again, and moves the
 * camera to the bounds of every point it placed. Marker icons are drawn here (coloured dots), as
 * the jar's own default icons are assets that an app built from this project does not carry.
 */
package com.amap.api.maps2d.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

abstract class StopsOverlay {

    static final int COLOR_BUS = 0xFF2D7BE5;
    static final int COLOR_WALK = 0xFF5FB85F;
    static final int COLOR_START = 0xFF2FA84F;
    static final int COLOR_END = 0xFFE5483F;

    private final Context context;
    protected final AMap map;
    private final float density;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<LatLng> points = new ArrayList<>();

    StopsOverlay(Context context, AMap map) {
        this.context = context;
        this.map = map;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /** Puts the overlay's markers and lines on the map. */
    public abstract void addToMap();

    /** Takes off the map every marker and line that addToMap put there. */
    public void removeFromMap() {
        for (Marker m : markers) {
            m.remove();
        }
        for (Polyline p : polylines) {
            p.remove();
        }
        markers.clear();
        polylines.clear();
        points.clear();
    }

    /**
     * Moves the camera so that everything addToMap placed is in view. Called before the map view
     * has its size (as in an Activity's onCreate), the map can only guess the zoom, so the move is
     * made again when the view is first laid out.
     */
    public void zoomToSpan() {
        if (points.isEmpty()) {
            return;
        }
        final CameraUpdate update = spanUpdate();
        map.moveCamera(update);
        MapView view = findMapView();
        if (view != null && (view.getWidth() == 0 || view.getHeight() == 0)) {
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (right > left && bottom > top) {
                        v.removeOnLayoutChangeListener(this);
                        map.moveCamera(update);
                    }
                }
            });
        }
    }

    /** The MapView showing this overlay's map, looked for in the Activity's window. */
    private MapView findMapView() {
        if (!(context instanceof Activity) || ((Activity) context).getWindow() == null) {
            return null;
        }
        return findMapView(((Activity) context).getWindow().peekDecorView());
    }

    private MapView findMapView(View v) {
        if (v instanceof MapView) {
            return ((MapView) v).getMap() == map ? (MapView) v : null;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                MapView found = findMapView(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private CameraUpdate spanUpdate() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        boolean onePoint = true;
        for (LatLng p : points) {
            builder.include(p);
            onePoint = onePoint && p.latitude == points.get(0).latitude
                    && p.longitude == points.get(0).longitude;
        }
        if (onePoint) {
            return CameraUpdateFactory.newLatLngZoom(points.get(0), 16);
        }
        return CameraUpdateFactory.newLatLngBounds(builder.build(), (int) (40 * density));
    }

    static LatLng latLng(LatLonPoint p) {
        return new LatLng(p.getLatitude(), p.getLongitude());
    }

    void marker(LatLonPoint at, String title, String snippet, BitmapDescriptor icon) {
        if (at == null) {
            return;
        }
        LatLng p = latLng(at);
        MarkerOptions options = new MarkerOptions().position(p).title(title).icon(icon)
                .anchor(0.5f, 0.5f);
        if (snippet != null) {
            options.snippet(snippet);
        }
        markers.add(map.addMarker(options));
        points.add(p);
    }

    void line(List<LatLng> through, int color, boolean dotted) {
        if (through.size() < 2) {
            return;
        }
        PolylineOptions options = new PolylineOptions().addAll(through).color(color)
                .width((dotted ? 3 : 5) * density).setDottedLine(dotted);
        polylines.add(map.addPolyline(options));
        points.addAll(through);
    }

    /** A filled circle with a white rim, diameter in dp, with an optional label inside. */
    BitmapDescriptor dot(int color, int diameterDp, String label) {
        int size = Math.max(4, (int) (diameterDp * density));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float r = size / 2f;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(r, r, r, paint);
        paint.setColor(color);
        canvas.drawCircle(r, r, r - Math.max(1, density * 1.5f), paint);
        if (label != null) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(size * 0.55f);
            paint.setTextAlign(Paint.Align.CENTER);
            Rect b = new Rect();
            paint.getTextBounds(label, 0, label.length(), b);
            canvas.drawText(label, r, r - b.exactCenterY(), paint);
        }
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
