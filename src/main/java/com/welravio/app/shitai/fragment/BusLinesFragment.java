/*
 * Looks up bus lines by name in the current city and lists them. A search click builds a
 * BusLineQuery for the first page of up to 20 lines, shows a progress dialog and starts an async
 * BusLineSearch with this fragment as listener. onBusLineSearched dismisses the dialog, checks the
 * answer and hands the lines to showSearchResult. Tapping a row opens BusLineListActivity with
 * that line item.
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

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.adapter.MyListAdapter;
import com.welravio.app.shitai.api.GetGPS;
import com.welravio.app.shitai.base.BaseFragment;
import com.welravio.app.shitai.common.UiUtil;
import com.welravio.app.shitai.route.BusLineListActivity;
import com.welravio.app.shitai.ui.ContentItemBusLines;
import com.welravio.app.shitai.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class BusLinesFragment extends BaseFragment implements BusLineSearch.OnBusLineSearchListener{


    @Bind(R.id.ed_bus_line)
    EditText mEdBusLine;
    @Bind(R.id.bt_bus_line)
    Button mBtBusLine;
    @Bind(R.id.list_view_bus_line)
    ListView mListViewBusLine;

    private BusLineSearch busLineSearch ;
    /**
     * Holds the latest query. Answers are matched against it so that only the newest search fills
     * the list.
     */
    private BusLineQuery busLineQuery ;
    private ProgressDialog progDialog = null;
    private List<BusLineItem> mLineItems;
    private MyListAdapter<BusLineItem> mListAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment so the item click listener and showSearchResult share the same
        // list.
        mLineItems = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bus_lines, container, false);
        ButterKnife.bind(this, view);
        mListViewBusLine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BusLineListActivity.class);
                intent.putExtra("INTENT_KEY_PARAM", (Parcelable) mLineItems.get(position));
                startActivity(intent);
            }
        });
        return view;
    }


    @OnClick(R.id.bt_bus_line)
    public void onClick() {
        String lineName = mEdBusLine.getText().toString();
        if (TextUtils.isEmpty(lineName)) {
            ToastUtil.showToast(mActivity, R.string.bus_input_line_name, R.drawable.ic_toast_happy);
        } else {
            showProgressDialog();
            // The city comes from GetGPS at click time, so a changed location applies to the next
            // search.
            busLineQuery = new BusLineQuery(lineName, BusLineQuery.SearchType.BY_LINE_NAME,
                    GetGPS.getInstance(getActivity().getApplicationContext()).getCityName());// 第一个参数表示公交名，第二个参数表示公交查询模式，第三个参数表示公交所在城市名
            busLineQuery.setPageSize(20);// 设置每页最多返回多少条线路
            busLineQuery.setPageNumber(0);// 设置查第一页
            busLineSearch = new BusLineSearch(getActivity(), busLineQuery);
            busLineSearch.setOnBusLineSearchListener(this);
            busLineSearch.searchBusLineAsyn();// 异步查询公交线路名称
            UiUtil.hideSoftInput(getActivity());
        }

    }



    @Override
    public void onBusLineSearched(BusLineResult result, int rCode) {
        dissMissProgressDialog();
        if (rCode == 1000) {
            // An answer for an older query fails the equality check and shows the no-data toast
            // instead of replacing the list.
            if (result != null && result.getQuery() != null
                    && result.getQuery().equals(busLineQuery)) {
                // Every query built here uses BY_LINE_NAME. An answer with another category is
                // dropped without a toast.
                if (result.getQuery().getCategory() == BusLineQuery.SearchType.BY_LINE_NAME) {// 按照公交线路搜索
                    // Lines are shown only when at least one page and one line exist. For example,
                    // a page count of 1 with an empty line list still shows the no-data toast.
                    if (result.getPageCount() > 0
                            && result.getBusLines() != null
                            && result.getBusLines().size() > 0) {

                            showSearchResult(result.getBusLines());
                    } else {
                     ToastUtil.showToast(mActivity,R.string.bus_not_find_data,R.drawable.ic_toast_sad);
                    }
                }

            } else {
                ToastUtil.showToast(mActivity,R.string.bus_not_find_data,R.drawable.ic_toast_sad);
            }
        } else {
            ToastUtil.showToast(mActivity,R.string.bus_search_failure,R.drawable.ic_toast_sad);
        }
    }

    /**
     * Returns early once the view is unbound, so answers after onDestroyView are dropped.
     * Otherwise the shared list is refilled and given to a new adapter.
     */
    private void showSearchResult(List<BusLineItem> busLines) {
        if (mListViewBusLine == null) {
            return;
        }
        mLineItems.clear();
        mLineItems.addAll(busLines);
        mListAdapter = new MyListAdapter<>(getActivity(),
                ContentItemBusLines.class, mLineItems);
        mListViewBusLine.setAdapter(mListAdapter);
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * The dialog is built on first use and reused afterwards. It is reconfigured as a cancelable
     * spinner on each show.
     */
    private void showProgressDialog() {
        if (progDialog == null) {
            progDialog = new ProgressDialog(getActivity());
        }
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.setMessage("正在搜索....");
        progDialog.show();
    }

    /**
     * Does nothing when no dialog has been created yet.
     */
    private void dissMissProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets the bound views to null, which showSearchResult checks before touching
        // the list.
        ButterKnife.unbind(this);
    }
}
