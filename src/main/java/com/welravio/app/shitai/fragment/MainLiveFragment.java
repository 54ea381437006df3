/*
 * Shows a list of live-video categories: the list is requested through mAPI when the activity is
 * created and rendered into a ListView. The load outcome drives a LoadingView. A tap routes the
 * tapped category by its params id to either the live or the broadcast summary screen and records
 * a bury point.
 */
package com.welravio.app.shitai.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.live.BroadcastSummaryActivity;
import com.welravio.app.shitai.activity.live.LiveSummaryActivity;
import com.welravio.app.shitai.adapter.MyListAdapter;
import com.welravio.app.shitai.base.BaseFragment;
import com.welravio.app.shitai.bean.ProviderResult;
import com.welravio.app.shitai.bean.category.Category;
import com.welravio.app.shitai.bean.category.CategoryItem;
import com.welravio.app.shitai.request.GetJsonListener;
import com.welravio.app.shitai.ui.CategoryItemLive;
import com.welravio.app.shitai.utils.BuryUtils;
import com.welravio.app.shitai.utils.StatusBarTools;
import com.welravio.app.shitai.widget.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;

public class MainLiveFragment extends BaseFragment {

    private ListView mLvContent;

    /**
     * Replaced with a new list on each successful load. The adapter and the click listener both
     * read it, so positions line up.
     */
    private ArrayList<CategoryItem> mCateItemList;

    private LoadingView mLoadingView;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_live, container, false);
        // Casts the inflated root, so fragment_main_live must have a LinearLayout at its root.
        StatusBarTools.addStatusView(getActivity(), (LinearLayout)v, Color.BLACK);
        mLvContent = (ListView)v.findViewById(R.id.lv_content);
        mLvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mCateItemList directly; the list is only assigned once a
                // load has delivered items.
                toLiveSummary(mCateItemList.get(position));
                BuryUtils.buryPoint(getActivity(), "视频", mCateItemList.get(position).getTitle(), "-", "点击",
                        mCateItemList.get(position).getTitle());
            }
        });
        mLoadingView = (LoadingView)v.findViewById(R.id.loading_view);
        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            BuryUtils.buryPoint(getActivity(), "底导航", "-", "-", "点击",
                    "视频");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetches on every activity creation; nothing here caches a previous result.
        getData();
    }

    private void getData(){
        mAPI.getLiveCate(new GetJsonListener<Category>() {
            @Override
            public void onStart() {
                mLoadingView.setStatus(LoadingView.STATUS_LOADING);
            }

            @Override
            public void onSuccess(Category data) {
                // When data or its content is null, the status is not changed, so the loading
                // indicator set in onStart remains.
                if (data != null && data.getContent() != null) {
                    dealCateGory(data);
                    mLoadingView.setStatus(LoadingView.STATUS_NULL);
                }
            }

            @Override
            public void onFailed(ProviderResult ret) {
                // Only the statuses "no_data" and "net_error" change the view. Any other failure
                // status leaves the current loading status in place.
                if (ret.getStatus().equals("no_data")) {
                    mLoadingView.setStatus(LoadingView.STATUS_NODATA);
                } else if ("net_error".equals(ret.getStatus())) {
                    mLoadingView.setStatus(LoadingView.STATUS_ERROR);
                }
            }
        });
    }

    private void dealCateGory(Category data){
        final CategoryItem[] items = data.getContent().getItems();
        // A null items array keeps the previous list and adapter, if any.
        if(items != null){
            mCateItemList = new ArrayList<CategoryItem>();
            mCateItemList.addAll(Arrays.asList(items));
            MyListAdapter adapter = new MyListAdapter<CategoryItem>(getActivity(), CategoryItemLive.class, mCateItemList);
            mLvContent.setAdapter(adapter);
        }

    }

    private void toLiveSummary(CategoryItem cateItem){
        String parames = cateItem.getParams().getId();
        // Only the ids "live" and "broadcast" navigate, and other ids are ignored. The id itself
        // is passed on, along with the item title and the page name.
        if (!TextUtils.isEmpty(parames) && parames.equals("live")) {// 直播
            LiveSummaryActivity.gotoLiveSummaryActivity(getActivity(), parames, cateItem.getTitle(), "视频");
        }else if(!TextUtils.isEmpty(parames) && parames.equals("broadcast")){
            BroadcastSummaryActivity.gotoBroadcastActivity(getActivity(), parames, cateItem.getTitle(), "视频");
        }
    }
}
