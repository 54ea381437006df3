/*
 * Shows every station of one bus line in a list. Tapping a station opens BusLineMapActivity with
 * both the line and that station. The BusLineItem arrives through the launching intent under
 * "INTENT_KEY_PARAM". initListView creates the backing list and adapter, and initViewData then
 * fills that same list.
 */
package com.welravio.app.shitai.route;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.adapter.MyListAdapter;
import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.ui.ContentItemBusStation;

import java.util.ArrayList;
import java.util.List;

public class BusLineListActivity extends BaseActivity {

    @Bind(R.id.list_view_activity_bus_line_list)
    ListView mListView;
    BusLineItem mLineItem ;
    private List<BusStationItem>  mStationItems;
    private MyListAdapter<BusStationItem> mListAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_line_list);
        ButterKnife.bind(this);

        // onCreate expects the launching intent to carry a BusLineItem here. If it is absent, the
        // getBusStations call below fails.
        mLineItem =  getIntent().getParcelableExtra("INTENT_KEY_PARAM");
        // Must run before initViewData, because it creates mStationItems and the adapter that
        // initViewData fills.
        initListView();
        initViewData(mLineItem.getBusStations());
    }

    private void initListView() {
        mStationItems=new ArrayList<BusStationItem>();
        mListAdapter=new MyListAdapter<BusStationItem>(BusLineListActivity.this,ContentItemBusStation.class, mStationItems);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it=new Intent (BusLineListActivity.this,BusLineMapActivity.class);
                it.putExtra("INTENT_KEY_PARAM",mLineItem);
                // The position indexes mStationItems directly, which matches the adapter because
                // both share the same list.
                it.putExtra("INTENT_KEY_PARAM_2", (Parcelable) mStationItems.get(position ));
                BusLineListActivity.this.startActivity(it);
            }
        });
    }

    /**
     * Replaces the contents in place instead of assigning a new list. The adapter holds a
     * reference to mStationItems, so it would not see a new list.
     */
    private void initViewData(List<BusStationItem> busSegmentList) {
        mStationItems.clear();
        mStationItems.addAll(busSegmentList);
        mListAdapter.notifyDataSetChanged();
    }



}
