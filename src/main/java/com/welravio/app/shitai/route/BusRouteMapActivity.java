/*
 * Displays one bus route plan on an AMap map. It shows its travel time and distance, and the
 * bottom bar leads on to BusRouteDetailActivity. The BusPath and its start and end points arrive
 * as intent extras. The MapView has create, resume, pause, save-state and destroy forwarded to it.
 * onCreate gets the map first, then adds start and end markers, then draws the route overlay and
 * fills the summary text.
 */
package com.welravio.app.shitai.route;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.BusRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.utils.AMapUtil;

public class BusRouteMapActivity extends BaseActivity {

    @Bind(R.id.activity_bus_route_map_time)
    TextView mTvTime;
    @Bind(R.id.activity_bus_route_map_detail)
    LinearLayout mTvDetail;
    @Bind(R.id.bottom_layout)
    RelativeLayout mRlbottom;

    @Bind(R.id.activity_bus_route_map)
    MapView mMap;
    private AMap aMap;
    private BusPath mBusPath;
    /**
     * The initial start and end values are overwritten in onCreate with the intent extras. They
     * become null if those extras are missing.
     */
    private LatLonPoint mStartPoint = new LatLonPoint(39.923271, 116.396034);
    private LatLonPoint mEndPoint = new LatLonPoint(39.984947, 116.494689);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_route_map);
        ButterKnife.bind(this);

        // Must be forwarded before the map is fetched in init.
        mMap.onCreate(savedInstanceState);

        // The three extras use different keys: the path under "INTENT_KEY_PARAM", and the
        // endpoints under "INTENT_KEY_MAP_START" and "INTENT_KEY_MAP_END".
        mBusPath=    getIntent().getParcelableExtra("INTENT_KEY_PARAM");
        mStartPoint =getIntent().getParcelableExtra("INTENT_KEY_MAP_START");
        mEndPoint =getIntent().getParcelableExtra("INTENT_KEY_MAP_END");
        // init has to run first because both following calls draw on aMap.
        init();
        setfromandtoMarker();
        initBusRoute();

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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView keep its own state across recreation. It receives the state again
        // through onCreate.
        mMap.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMap.onDestroy();
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // Assigns aMap only on the first call and keeps the same map object afterwards.
        if (aMap == null) {
            aMap = mMap.getMap();
        }
    }
    private void setfromandtoMarker() {
        // Skips both markers unless both endpoints arrived, so one missing extra means no markers
        // at all.
        if(mStartPoint!=null&&mEndPoint!=null) {
            aMap.addMarker(new MarkerOptions()
                    .position(AMapUtil.convertToLatLng(mStartPoint))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.start)));
            aMap.addMarker(new MarkerOptions()
                    .position(AMapUtil.convertToLatLng(mEndPoint))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.end)));
        }
    }

    private void initBusRoute() {
        aMap.clear();
        // The overlay draws the path between the given start and end points. removeFromMap clears
        // any earlier copy before addToMap, and zoomToSpan then fits the route on screen.
        BusRouteOverlay busRouteOverlay = new BusRouteOverlay(this, aMap, mBusPath, mStartPoint,
                mEndPoint);
        busRouteOverlay.removeFromMap();
        busRouteOverlay.addToMap();
        busRouteOverlay.zoomToSpan();

        // Distance and duration are truncated toward zero by the cast. For example, 1234.7 becomes
        // 1234.
        int dis = (int) mBusPath.getDistance();
        int dur = (int) mBusPath.getDuration();

        // The summary is the friendly time followed by the length in parentheses. For example, a
        // time string T and length string L produce "T(L)".
        String des = AMapUtil.getFriendlyTime(dur) + "(" + AMapUtil.getFriendlyLength(dis) + ")";
         mTvTime.setText(des);
        mRlbottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the step-by-step detail screen for the same BusPath under the same
                // "INTENT_KEY_PARAM" key.
                Intent it=new Intent (BusRouteMapActivity.this,BusRouteDetailActivity.class);
                it.putExtra("INTENT_KEY_PARAM", mBusPath);
                BusRouteMapActivity.this.startActivity(it);
            }
        });
    }

}
