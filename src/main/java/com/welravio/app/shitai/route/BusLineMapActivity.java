/*
 * Draws one bus line on an AMap map and pins a chosen station with an info window. The line and
 * station come from the intent keys "INTENT_KEY_PARAM" and "INTENT_KEY_PARAM_2". The MapView needs
 * the activity's create, resume, pause and destroy calls forwarded to it. onCreate fetches the
 * AMap before initBusLine draws, since drawing uses aMap.
 */
package com.welravio.app.shitai.route;

import android.os.Bundle;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.BusLineOverlay;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseActivity;

public class BusLineMapActivity extends BaseActivity  {

    @Bind(R.id.activity_bus_line_map)
    MapView mMap;
     private AMap aMap;
    private BusLineItem mBusLineItem ;
    private BusStationItem mBusStationItem ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_line_map);
        ButterKnife.bind(this);

        // The MapView needs this forwarded with the saved state before its map is fetched or drawn
        // on.
        mMap.onCreate(savedInstanceState);
        mBusLineItem = getIntent().getParcelableExtra("INTENT_KEY_PARAM");
        // Set by BusLineListActivity to the tapped station. initBusLine reads its point and name.
        mBusStationItem = getIntent().getParcelableExtra("INTENT_KEY_PARAM_2");
        init();
        initBusLine();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mMap.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMap.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMap.onDestroy();
    }

    private void init() {
        // Fetches the map only once, so repeated calls keep the same AMap.
        if (aMap == null) {
            aMap = mMap.getMap();
        }
    }
    private void initBusLine() {
        // Clears anything already on the map. The overlay's removeFromMap then drops its own
        // earlier drawing before adding the line again.
        aMap.clear();
        BusLineOverlay busRouteOverlay = new BusLineOverlay(this, aMap, mBusLineItem);
        busRouteOverlay.removeFromMap();
        busRouteOverlay.addToMap();
        // Zooms to fit the whole line. The station marker is added afterwards without changing the
        // view.
        busRouteOverlay.zoomToSpan();

        // Converts the service-side LatLonPoint into the map's LatLng type, which the marker
        // needs.
        LatLng p = new LatLng( mBusStationItem.getLatLonPoint().getLatitude(), mBusStationItem.getLatLonPoint().getLongitude());
        Marker marker = aMap.addMarker(new MarkerOptions()
                .position(p)
                .title(mBusStationItem.getBusStationName())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus))
                .draggable(true));
        // Shows the station name immediately instead of waiting for a tap.
        marker.showInfoWindow();

    }
}
