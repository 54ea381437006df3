package com.welravio.app.shitai.route;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.adapter.MyListAdapter;
import com.welravio.app.shitai.api.GetGPS;
import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.ui.ContentItemBusPath;
import com.welravio.app.shitai.utils.ToastUtil;
import com.welravio.app.shitai.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bus ways between two points, such as from the current position to a nearby stop: the ways are
 * listed, and a tap shows that way on the map. The points come in the "INTENT_KEY_MAP_START" and
 * "INTENT_KEY_MAP_END" extras, the bus query's mode in "intent_key_param_mode" (AMap's bus modes:
 * 0 default … 3 least walking).
 */
public class RouteNewActivity extends BaseActivity implements RouteSearch.OnRouteSearchListener {

    protected ListView mListView;
    protected LoadingView mLoadingView;

    protected LatLonPoint mStartPoint;
    protected LatLonPoint mEndPoint;
    private RouteSearch mRouteSearch;
    private RouteSearch.BusRouteQuery mBusRouteQuery;
    private List<BusPath> mBusPathList;
    private MyListAdapter<BusPath> mListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_new);
        mListView = (ListView) findViewById(R.id.lv_route_new);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);

        mBusPathList = new ArrayList<BusPath>();
        mListAdapter = new MyListAdapter<BusPath>(this, ContentItemBusPath.class, mBusPathList);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RouteNewActivity.this, BusRouteMapActivity.class);
                intent.putExtra("INTENT_KEY_MAP_START", mStartPoint);
                intent.putExtra("INTENT_KEY_MAP_END", mEndPoint);
                intent.putExtra("INTENT_KEY_PARAM", (Parcelable) mBusPathList.get(position));
                startActivity(intent);
            }
        });

        mRouteSearch = new RouteSearch(this);
        mRouteSearch.setRouteSearchListener(this);
        mLoadingView.setStatus(1);
        initRoute();
    }

    /**
     * Takes the two points from the intent and asks for the ways between them.
     */
    protected void initRoute() {
        mStartPoint = getIntent().getParcelableExtra("INTENT_KEY_MAP_START");
        mEndPoint = getIntent().getParcelableExtra("INTENT_KEY_MAP_END");
        searchRoute(getIntent().getIntExtra("intent_key_param_mode", 0));
    }

    /**
     * Plans the bus ways from mStartPoint to mEndPoint in the current GPS city.
     */
    protected void searchRoute(int mode) {
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
        mBusRouteQuery = new RouteSearch.BusRouteQuery(fromAndTo, mode,
                GetGPS.getInstance(getApplicationContext()).getCityName(), 0);
        mRouteSearch.calculateBusRouteAsyn(mBusRouteQuery);
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {
        if (isActivityDestroyed()) {
            return;
        }
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                mBusPathList.clear();
                mBusPathList.addAll(result.getPaths());
                mListAdapter.notifyDataSetChanged();
                mLoadingView.setStatus(0);
            } else {
                mLoadingView.setStatus(2);
                ToastUtil.showToast(this, R.string.bus_not_find_way, R.drawable.ic_toast_sad);
            }
        } else {
            mLoadingView.setStatus(3);
            ToastUtil.showToast(this, R.string.bus_search_failure, R.drawable.ic_toast_sad);
        }
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {
    }
}
