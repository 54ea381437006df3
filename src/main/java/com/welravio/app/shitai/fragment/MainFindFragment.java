/*
 * Builds the category ("find") tab: it fetches a menu category list over Volley and shows each
 * non-empty category as a titled grid inside a pull-to-refresh scroll view. Loading happens once
 * when the activity is created, or again when the user pulls to refresh. Two flags share the
 * lifecycle state. firstAttachFlag allows the initial load, and viewDestoryFlag stops fetches when
 * there is no view. A tap on a grid item builds a page title, logs a bury point and hands the
 * item's target to OnMenuItemClick. That method either delegates to MainActivity or opens a web,
 * video-category or sub-main screen.
 */
package com.welravio.app.shitai.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.orhanobut.logger.Logger;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.MainActivity;
import com.welravio.app.shitai.activity.SubMainActivity;
import com.welravio.app.shitai.activity.WebViewActivity;
import com.welravio.app.shitai.activity.video.VodCateActivity;
import com.welravio.app.shitai.adapter.MyListAdapter;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.api.FeedApi;
import com.welravio.app.shitai.base.BaseFragment;
import com.welravio.app.shitai.bean.menu.MenuCategory;
import com.welravio.app.shitai.bean.menu.MenuCategoryItem;
import com.welravio.app.shitai.bean.menu.MenuItem;
import com.welravio.app.shitai.bean.menu.MenuTargetView;
import com.welravio.app.shitai.net.GetDataListener;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.net.GetJsonData;
import com.welravio.app.shitai.ui.FindMenuItemViewGrid;
import com.welravio.app.shitai.utils.BuryUtils;
import com.welravio.app.shitai.utils.StatusBarTools;
import com.welravio.app.shitai.widget.LoadingView;
import com.welravio.app.shitai.widget.MyGridView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Description : 底导航 - > 找
 */
public class MainFindFragment extends BaseFragment {

    @Bind(R.id.fragment_find_container_linear)
    LinearLayout llContainer;

    @Bind(R.id.fragment_find_pullscrollview)
    PullToRefreshScrollView pullscrollview;

    @Bind(R.id.fragment_find_loading)
    LoadingView loadingView;

    private RequestQueue queue;

    /**
     * Set true on attach and detach, and cleared only after a load that produced categories. It
     * decides whether onActivityCreated triggers the initial load.
     */
    private boolean firstAttachFlag = false;
    /**
     * True before onCreateView and after onDestroyView, so updateAllData fetches only while bound
     * views exist.
     */
    private boolean viewDestoryFlag = true;

    /**
     * Holds the categories currently rendered in llContainer. It is created once in onCreate and
     * reused across refreshes.
     */
    private ArrayList<MenuCategoryItem> menuCategoryList;

    private String mBasePage = "分类";
    /**
     * Rebuilt on every grid click before navigation, so the target screen and the bury point
     * receive the title of the tapped item.
     */
    private String mPageTitle = "-";
    private String mTabTitle = "-";


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        firstAttachFlag = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One request queue per fragment instance, reused by every fetch in getAllData.
        queue = Volley.newRequestQueue(getActivity());
        menuCategoryList = new ArrayList<MenuCategoryItem>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_find, container, false);
        // Must run before pullscrollview is used below; otherwise the field is still null.
        ButterKnife.bind(this, v);
        // Casts the inflated root, so the layout's root element has to be a LinearLayout.
        StatusBarTools.addStatusView(getActivity(), (LinearLayout) v, Color.BLACK);

        // 刷新取数据
        pullscrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                updateAllData(true);
            }
        });
        // From here on, refresh callbacks and onActivityCreated are allowed to fetch.
        viewDestoryFlag = false;
        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            BuryUtils.buryPoint(getActivity(), "底导航", "-", "-",
                    "点击", "分类");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skips the automatic load when a load has succeeded since the last attach; a pull refresh
        // still reloads.
        if (firstAttachFlag) {
            updateAllData(false);
        }
    }

    // 更新数据
    private void updateAllData(boolean ispulluse) {
        if (!viewDestoryFlag) {
            getAllData(ispulluse);
        }
    }

    /**
     * Posts the request to the URL configured under "feed.pre.api.url", with the menu JSON from
     * FeedApi sent as the "json" parameter, and parses the reply into MenuCategory.
     */
    private void getAllData(final boolean ispulluse) {

        GetJsonData<MenuCategory> gjd = new GetJsonData<>();
        gjd.setOnGetDataListener(new GetDataListener<MenuCategory>() {

            @Override
            public void onGetStarted() {
                // The loading status is shown only when nothing is displayed yet. A pull refresh
                // over existing categories keeps them visible until the reply arrives.
                if (menuCategoryList == null || menuCategoryList.size() == 0)
                    loadingView.setStatus(LoadingView.STATUS_LOADING);
            }

            @Override
            public void onGetCompleted(GetDataResult result, MenuCategory data) {
                // The reply can arrive after the view is gone; touching loadingView or
                // pullscrollview then would hit unbound fields.
                if (!isViewDestroyed()) {
                    if (result.isSuccess()) {
                        // The refresh header is closed on both outcomes; on failure the error
                        // status is shown as well.
                        if (pullscrollview != null) {
                            pullscrollview.onRefreshComplete();
                        }
                        dealGetAllData(data);
                    } else {
                        if (pullscrollview != null) {
                            pullscrollview.onRefreshComplete();
                        }
                        loadingView.setStatus(LoadingView.STATUS_ERROR);
                    }
                }
            }
        });

        String urls = ConfigManager.instance().getUrlById(
                "feed.pre.api.url");
        String post_key = FeedApi.getMenuCateGoryJsonValue();
        gjd.post(queue, urls,
                GetJsonData.getPostParam("json", post_key), MenuCategory.class);

    }

    /**
     * A missing content or an empty or null category array shows the no-data status and leaves any
     * existing grids untouched.
     */
    protected void dealGetAllData(MenuCategory data) {
        if (data.getContent() == null) {
            loadingView.setStatus(LoadingView.STATUS_NODATA);
        } else if (data.getContent().getMenuCategory() == null || data.getContent().getMenuCategory().length == 0) {
            loadingView.setStatus(LoadingView.STATUS_NODATA);
        } else {
            // Old categories and their views are cleared first, so a refresh replaces the content
            // instead of appending. For example, three rendered categories and a reply of two
            // leave at most two sections.
            if (menuCategoryList != null && menuCategoryList.size() > 0) {
                menuCategoryList.clear();
                llContainer.removeAllViews();
            }
            menuCategoryList.addAll(Arrays.asList(data.getContent().getMenuCategory()));
            int len = menuCategoryList.size();
            for (int i = 0; i < len; i++) {
                // Categories with no items add no view, so the number of sections can be smaller
                // than len.
                updateMenuView(menuCategoryList.get(i));
            }
            loadingView.setStatus(LoadingView.STATUS_NULL);
            // Marks the initial load as done, so onActivityCreated will not start another one
            // until the fragment is detached.
            firstAttachFlag = false;
        }
    }

    // 该分类下面对应的没有item就不展示
    private void updateMenuView(final MenuCategoryItem menuCategoryItem) {
        if (menuCategoryItem.getMenuItems() != null
                && menuCategoryItem.getMenuItems().length != 0) {
            // Inflated with no parent, so the item layout's root layout parameters are not
            // applied; addView below supplies the container's defaults.
            View gridView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.layout_fragment_find_menu_list, null);

            TextView tvTitle = (TextView) gridView
                    .findViewById(R.id.fragment_find_menu_category_name);
            // When the title is empty, the text from the layout file stays.
            if (!TextUtils.isEmpty(menuCategoryItem.getTitle())) {
                tvTitle.setText(menuCategoryItem.getTitle());
            }

            MyGridView menugrid = (MyGridView) gridView
                    .findViewById(R.id.fragment_find_menu_grid);
            // A private copy that both the adapter and the click listener read. A click position
            // therefore indexes the same items that the grid shows.
            final ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
            menuItems.addAll(Arrays.asList(menuCategoryItem.getMenuItems()));
            final MyListAdapter<MenuItem> adapter = new MyListAdapter<MenuItem>(
                    getActivity(), FindMenuItemViewGrid.class, menuItems);
            menugrid.setAdapter(adapter);

            menugrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (menuItems.get(position).getTargetView() == null) {
                        Logger.d("getTargetView() == null");
                    } else {
                        // Joins the category title and the target title with an underscore, e.g.
                        // "A" and "B" give "A_B". It is assigned before OnMenuItemClick so the
                        // extras passed on carry it.
                        mPageTitle = menuCategoryItem.getTitle()+"_"+menuItems.get(position).getTargetView().getTitle();
                        OnMenuItemClick(menuItems.get(position).getTargetView());
                        BuryUtils.buryPoint(getActivity(), mBasePage, mPageTitle, "-",
                                "点击", mPageTitle);
                        Log.d("flag--", "onItemClick(MainFindFragment.java:202)-->>页面："+mBasePage+" 栏目："+mPageTitle);
                    }
                }
            });

            adapter.notifyDataSetChanged();

            llContainer.addView(gridView);
        }
    }

    // gridview item 点击事件
    protected void OnMenuItemClick(MenuTargetView menuTarget) {

        // The "live" and "expose" ids are compared case-insensitively and routed to MainActivity.
        // This requires the host activity to be a MainActivity.
        String id = menuTarget.getParams().getId();
        if (id.equalsIgnoreCase("live")||id.equalsIgnoreCase("expose")) {
            MainActivity activity_new = (MainActivity) getActivity();
            activity_new.forIndexMenuClick(menuTarget);
        } else {
            String type = menuTarget.getFlavor();
            // When the flavor is empty, the click does nothing.
            if (!TextUtils.isEmpty(type)) {
                if (menuTarget.getFlavor().equals("webview")) {
                    // 网页显示
                    WebViewActivity.gotoWebActivity(getActivity(), menuTarget
                                    .getParams().getLinkUrl(), menuTarget.getTitle(),
                            mBasePage, mPageTitle, mTabTitle);
                } else {

                    // Unlike the live and expose check, "vod" is matched case-sensitively.
                    if (menuTarget.getParams() != null
                            && "vod".equals(menuTarget.getParams().getId())) {
                        // 视频 特殊处理
                        VodCateActivity.goToVideoCateActivity(getActivity(), menuTarget, mBasePage,
                                mPageTitle, mTabTitle);
                    } else {
                        // The default route passes the whole target under INTENT_KEY_PARAM, along
                        // with the page names. tabTitle is always sent as "-" here rather than
                        // mTabTitle.
                        Intent it = new Intent(getActivity(), SubMainActivity.class);
                        it.putExtra("INTENT_KEY_PARAM", menuTarget);
                        it.putExtra("page", mBasePage);
                        it.putExtra("pagetTitle", mPageTitle);
                        it.putExtra("tabTitle",
                                "-");
                        startActivity(it);
                    }
                }
            }

        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Re-arms the initial load, so the next attach fetches again.
        firstAttachFlag = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls llContainer, pullscrollview and loadingView. The flag set next keeps
        // later refresh calls from fetching.
        ButterKnife.unbind(this);
        viewDestoryFlag = true;
    }

}
