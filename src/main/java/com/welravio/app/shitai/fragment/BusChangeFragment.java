/*
 * Plans bus routes between two typed places in the current city. A search click geocodes the start
 * and end text through GeocoderUtil as two separate async queries. geoCodeResult stores each
 * returned point, and once both are known searchRouteResult asks RouteSearch for bus routes.
 * onBusRouteSearched copies the paths into mBusPathList and shows them, and a row tap opens
 * BusRouteMapActivity with both points and the chosen path. The progress dialog is shown at search
 * start and hidden when a lookup fails or the route answer arrives.
 */
package com.welravio.app.shitai.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.adapter.MyListAdapter;
import com.welravio.app.shitai.api.GetGPS;
import com.welravio.app.shitai.base.BaseFragment;
import com.welravio.app.shitai.common.UiUtil;
import com.welravio.app.shitai.route.BusRouteMapActivity;
import com.welravio.app.shitai.ui.ContentItemBusPath;
import com.welravio.app.shitai.utils.GeocoderUtil;
import com.welravio.app.shitai.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class BusChangeFragment extends BaseFragment implements GeocoderUtil.GeoCoderUtilListener,
        RouteSearch.OnRouteSearchListener {
    @Bind(R.id.ed_bus_change_begin)
    EditText edBegin;
    @Bind(R.id.ed_bus_change_end)
    EditText edEnd;
    @Bind(R.id.bt_bus_change_search)
    Button btSearch;
    @Bind(R.id.list_view_bus_change)
    ListView listView;

    /**
     * Kept so geoCodeResult can tell which of the two pending lookups an answer belongs to.
     */
    private GeocodeQuery queryBegin;
    private String mCityName;
    private GeocodeQuery queryEnd;
    private ProgressDialog progDialog = null;
    private GeocoderUtil geocoderUtil;

    private RouteSearch mRouteSearch;
    private RouteSearch.BusRouteQuery busRouteQuery;

    /**
     * Cleared at each search and filled by geocode answers. The route search runs only when both
     * are non-null.
     */
    private LatLonPoint mStartPoint = null;
    private LatLonPoint mEndPoint = null;
    private List<BusPath> mBusPathList;
    private MyListAdapter<BusPath> mListAdapter;


    /**
     * Route type codes for searchRouteResult, where only ROUTE_TYPE_BUS has a branch.
     */
    private final int ROUTE_TYPE_BUS = 1;
    private final int ROUTE_TYPE_DRIVE = 2;
    private final int ROUTE_TYPE_WALK = 3;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The search helpers, the city name and the path list belong to the fragment rather than
        // its view, so results outlive a view recreation.
        geocoderUtil = new GeocoderUtil(getActivity());
        geocoderUtil.setOnGeoCodeUtilListener(this);
        mRouteSearch = new RouteSearch(getActivity());
        mRouteSearch.setRouteSearchListener(this);
        mCityName = GetGPS.getInstance(getActivity()).getCityName();
        progDialog = UiUtil.getRectProgressDialog(getActivity());
        mBusPathList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bus_change, container, false);
        ButterKnife.bind(this, view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BusRouteMapActivity.class);
                intent.putExtra("INTENT_KEY_MAP_START", mStartPoint);
                intent.putExtra("INTENT_KEY_MAP_END", mEndPoint);
                // The row position indexes mBusPathList directly, which is the list the adapter
                // shows.
                intent.putExtra("INTENT_KEY_PARAM", (Parcelable) mBusPathList.get(position));
                startActivity(intent);
            }
        });
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After the view is rebuilt, an adapter from an earlier search is attached again so the
        // last results reappear.
        if (mListAdapter != null) {
            listView.setAdapter(mListAdapter);
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.bt_bus_change_search)
    public void onClick() {
        UiUtil.hideSoftInput(getActivity());
        String beginStr = edBegin.getText().toString();
        if (TextUtils.isEmpty(beginStr)) {
            ToastUtil.showToast(mActivity, R.string.bus_input_start_point, R.drawable.ic_toast_happy);
        } else {
            // The fixed start text for the user's own location is replaced by the current address
            // from GetGPS before geocoding.
            if (beginStr.equals("我的位置")) {
                beginStr = GetGPS.getInstance(getActivity()).getmAddress();
            }
            String endStr = edEnd.getText().toString();
            if (TextUtils.isEmpty(endStr)) {
                ToastUtil.showToast(mActivity, R.string.bus_input_end_point, R.drawable.ic_toast_happy);
            }else{
                progDialog.show();
                // Both points are reset so answers from a previous search cannot pair with a new
                // one. The two lookups then run in parallel and may answer in either order.
                mStartPoint = null;
                mEndPoint = null;
                queryBegin = new GeocodeQuery(beginStr, mCityName);
                queryEnd = new GeocodeQuery(endStr, mCityName);
                geocoderUtil.getLatlon(queryBegin);
                geocoderUtil.getLatlon(queryEnd);
            }
        }
    }

    @Override
    public void geoCodeResult(GeocodeQuery query, GeocodeAddress address) {
        if (query != null) {
            if (query.equals(queryBegin)) {
                if (address != null) {
                    mStartPoint =  address.getLatLonPoint();
                } else {
                    ToastUtil.showToast(mActivity,R.string.bus_not_find_start_point,R.drawable.ic_toast_sad);
                    progDialog.hide();
                }
            } else if (query.equals(queryEnd)) {
                if (address != null) {
                    mEndPoint = address.getLatLonPoint();
                } else {
                    ToastUtil.showToast(mActivity,R.string.bus_not_find_end_point,R.drawable.ic_toast_sad);
                    progDialog.hide();
                }
            }
            // Runs after each answer, but only the second one can start the search. If the end
            // point arrives first, mStartPoint is still null and nothing happens until the start
            // point arrives. A failed lookup leaves its point null, so no route search starts.
            if (mEndPoint != null && mStartPoint != null) {
                searchRouteResult(ROUTE_TYPE_BUS, 0);
            }
        } else {
            progDialog.hide();
            ToastUtil.showToast(mActivity,R.string.bus_search_failure,R.drawable.ic_toast_sad);
        }
    }

    /**
     * Other route types fall through without a search. mode is passed on as the bus query mode,
     * and geoCodeResult always passes 0.
     */
    public void searchRouteResult(int routeType, int mode) {
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                mStartPoint, mEndPoint);
        if (routeType == ROUTE_TYPE_BUS) {// 公交路径规划
            busRouteQuery = new RouteSearch.BusRouteQuery(fromAndTo, mode,
                    mCityName, 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市，第四个参数表示是否计算夜班车，0表示不计算
            mRouteSearch.calculateBusRouteAsyn(busRouteQuery);// 异步路径规划公交模式查询
        }
    }


    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {
        progDialog.hide();
        // 1000 is the only code treated as success; any other code shows the generic failure
        // toast.
        if (errorCode == 1000) {
            if ( result!=null&&result.getPaths()!=null&&result.getPaths().size()>0) {
                progDialog.hide();
                iniViewData(result.getPaths());
            } else {
                progDialog.hide();
                ToastUtil.showToast(mActivity,R.string.bus_not_find_way,R.drawable.ic_toast_sad);
            }
        } else {
            progDialog.hide();
            ToastUtil.showToast(mActivity,R.string.bus_search_failure,R.drawable.ic_toast_sad);
        }

    }

    /**
     * Fills the shared list and builds a fresh adapter over it. If the view is gone, the adapter
     * is kept and onActivityCreated attaches it once a new view exists.
     */
    private void iniViewData(List<BusPath> paths) {
        mBusPathList.clear();
        mBusPathList.addAll(paths);
        mListAdapter = new MyListAdapter<>(getActivity(), ContentItemBusPath.class,
                mBusPathList);
        if (listView != null) {
            listView.setAdapter(mListAdapter);
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Required by the listener interface. Only bus route searches are started in this fragment, so
     * these callbacks stay empty.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }


}
