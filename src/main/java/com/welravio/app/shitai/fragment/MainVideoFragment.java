/*
 * Shows video categories as swipeable pages under a tab strip. onCreateView binds the views, adds
 * a black status bar view, registers the tab listener and requests the categories, while the
 * loading view follows the request state. On success, dealCateGory takes the titles from the
 * server items and builds the pages: the live page always, and the broadcast page as well when
 * there is more than one title. Only after that are the pager container shown and VpAdapter
 * attached. Tab selections and the fragment becoming visible again are reported through BuryUtils.
 */
package com.welravio.app.shitai.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseFragment;
import com.welravio.app.shitai.bean.ProviderResult;
import com.welravio.app.shitai.bean.category.Category;
import com.welravio.app.shitai.bean.category.CategoryItem;
import com.welravio.app.shitai.request.GetJsonListener;
import com.welravio.app.shitai.utils.BuryUtils;
import com.welravio.app.shitai.utils.StatusBarTools;
import com.welravio.app.shitai.widget.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainVideoFragment extends BaseFragment {

    /**
     * These are the display modes for updateMainViewShow. The first shows the pager layout; the
     * other two hide it behind the loading view in the loading or no data state.
     */
    private static final int MUTILPLE_SLIDE_VIEW = 1;
    private static final int LOADING = 2;
    private static final int NO_DATA = 3;

    @Bind(R.id.id_main_container_viewpage_view)
    LinearLayout mLayout;
    @Bind(R.id.id_main_laoding_view)
    LoadingView mLoadingView;
    @Bind(R.id.tab_layout)
    SlidingTabLayout mTabLayout;
    @Bind(R.id.pager)
    ViewPager mPager;

    /**
     * Both lists stay null until a response with items arrives. The title list can be longer than
     * the page list. For example, three items give three titles but only two pages, and the
     * adapter count of two then uses only the first two titles.
     */
    private List<Fragment> mList;
    private ArrayList<String> mCateItemList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_video, container, false);
        ButterKnife.bind(this, view);
        StatusBarTools.addStatusView(this.getActivity(), (LinearLayout) view, Color.BLACK);
        initListener();
        getData();
        return view;
    }

    /**
     * The adapter has to be set before setViewPager, because the tab strip reads the page titles
     * from it. This method needs both lists to be filled, which dealCateGory does just before
     * calling it.
     */
    private void initView() {
        mPager.setAdapter(new VpAdapter(getChildFragmentManager(), mList, mCateItemList));
        mTabLayout.setViewPager(mPager);
        mTabLayout.notifyDataSetChanged();
        mTabLayout.setCurrentTab(0);
    }
    private void getData() {
        mAPI.getLiveCate(new GetJsonListener<Category>() {

            @Override
            public void onStart() {
                mLoadingView.setStatus(LoadingView.STATUS_LOADING);
            }

            @Override
            public void onSuccess(Category result) {
                // The response can arrive after onDestroyView has unbound the views, so it is
                // dropped in that case.
                if (isViewDestroyed()) return;
                if (result == null || result.getContent() == null) {
                    return;
                }
                dealCateGory(result);
                mLoadingView.setStatus(LoadingView.STATUS_NULL);
            }

            @Override
            public void onFailed(ProviderResult result) {
                if (isViewDestroyed()) return;
                // A status of "no_data" shows the empty state and "net_error" shows the error
                // state. Any other status leaves the loading view as it is.
                if (result.getStatus().equals("no_data")) {
                    mLoadingView.setStatus(LoadingView.STATUS_NODATA);
                } else if ("net_error".equals(result.getStatus())) {
                    mLoadingView.setStatus(LoadingView.STATUS_ERROR);
                }
            }
        });
    }

    /**
     * Titles come from the server items, in the order of the pages: the live list, then the
     * broadcast list when there is a second item.
     */
    private void dealCateGory(Category cate) {
        CategoryItem[] cateItems = cate.getContent().getItems();
        // With no items this returns before either list is created, so the pager gets no adapter.
        if (cateItems == null || cateItems.length == 0) {
            return;
        }
        mCateItemList = new ArrayList<>();
        mList = new ArrayList<>();
        List<CategoryItem> cateItemList = Arrays.asList(cateItems);
        for (CategoryItem categoryItem : cateItemList) {
            mCateItemList.add(categoryItem.getTitle());
        }
        mList.add(LiveFragment.getInstance());
        // For example, one item gives one page and a hidden tab strip. Two or more items give the
        // live and broadcast pages, a visible strip, and a click report for the first title.
        if (mCateItemList.size() > 1) {
            mList.add(BroadCastFragment.getInstance());
        }
//      判断当前显示页签 单个页签的时候隐藏页签布局
        if (mList.size() > 1) {
            mTabLayout.setVisibility(View.VISIBLE);
            BuryUtils.buryPoint(getActivity(),"底导航",mCateItemList.get(0),"-","点击",mCateItemList.get(0));
        } else {
            mTabLayout.setVisibility(View.GONE);
        }
        updateMainViewShow(MUTILPLE_SLIDE_VIEW);
        initView();
    }

    private void updateMainViewShow(int mode) {
        switch (mode) {
            case MUTILPLE_SLIDE_VIEW:
                mLayout.setVisibility(View.VISIBLE);
                mLoadingView.setStatus(LoadingView.STATUS_NULL);
                break;
            case LOADING:
                mLayout.setVisibility(View.GONE);
                mLoadingView.setStatus(LoadingView.STATUS_LOADING);
                break;
            case NO_DATA:
                mLayout.setVisibility(View.GONE);
                mLoadingView.setStatus(LoadingView.STATUS_NODATA);
                break;
            default:
                break;
        }
    }

    private class VpAdapter extends FragmentPagerAdapter {

        /**
         * Caches one id for each fragment instance, taken from its hash code. getItemId therefore
         * returns the same id for the same fragment each time, and FragmentPagerAdapter uses that
         * id to find fragments it has already added.
         */
        private Map<Object, Long> map;
        private List<Fragment> mListFragment;

        public VpAdapter(FragmentManager fm, List<Fragment> items, List<String> titles) {
            super(fm);
            mListFragment = items;
            mTitles = titles;
            map = new HashMap<Object, Long>();
        }

        @Override
        public Fragment getItem(int position) {
            return mListFragment.get(position);
        }

        @Override
        public int getCount() {
            return mListFragment.size();
        }

        private List<String> mTitles;

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

        @Override
        public long getItemId(int position) {
            Fragment fragment = mListFragment.get(position);
            Long itemId = map.get(fragment);
            if (itemId == null) {
                itemId = Long.decode("" + fragment.hashCode());
                map.put(fragment, itemId);
            }
            return itemId;
        }

        /**
         * A fragment that is no longer in the list reports POSITION_NONE so the pager drops it. A
         * fragment still in the list reports its current index.
         */
        @Override
        public int getItemPosition(Object object) {
            int position = POSITION_NONE;
            if (mListFragment.contains(object)) {
                position = mListFragment.indexOf(object);
            }
            return position;
        }
    }

    private void initListener() {
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The position indexes the title list, which always holds at least as many entries
                // as there are pages, so every tab position is in range.
                BuryUtils.buryPoint(getActivity(),"底导航",mCateItemList.get(position),"-","点击",mCateItemList.get(position));
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reports the video tab only when the fragment is shown again, not when it is hidden.
        if (!hidden){
            BuryUtils.buryPoint(getActivity(),"底导航","-","-","点击","视频");
        }
    }
}
