/*
 * Builds the home news screen. Once the view is bound, it prepares an auto-scrolling image
 * gallery, a paged icon grid and a recommendation list, then posts one request for the home page
 * data. The response holds typed blocks, and each block goes by its type string to the gallery,
 * the grid or the list. A recommendation block also starts a second request that fills two live
 * tiles at the bottom. Taps on any of these go through toSummaryActivity, onMenuItemClicked or
 * toLiveSummary, which pick a screen from the item's type or id and record a click event.
 * firstAttachFlag and viewDestoryFlag decide when a load may start.
 */
package com.welravio.app.shitai.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.MainActivity;
import com.welravio.app.shitai.activity.SearchAllActivity;
import com.welravio.app.shitai.activity.SubMainActivity;
import com.welravio.app.shitai.activity.WebViewActivity;
import com.welravio.app.shitai.activity.diagram.SummaryImageActivity;
import com.welravio.app.shitai.activity.live.BroadcastSummaryActivity;
import com.welravio.app.shitai.activity.live.LiveSummaryActivity;
import com.welravio.app.shitai.activity.news.SummaryNewsActivity1;
import com.welravio.app.shitai.activity.polling.PollingSummaryActivity;
import com.welravio.app.shitai.activity.special.SpecialSummaryActivity;
import com.welravio.app.shitai.activity.video.VodCateActivity;
import com.welravio.app.shitai.activity.video.VodMultiSummaryActivity;
import com.welravio.app.shitai.activity.video.VodSingleSummaryActivity;
import com.welravio.app.shitai.adapter.IndexRecycleAdapter;
import com.welravio.app.shitai.adapter.MultiTypeItemListAdapter;
import com.welravio.app.shitai.adapter.MyPageAdapter;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.api.FeedApi;
import com.welravio.app.shitai.base.BaseFragment;
import com.welravio.app.shitai.bean.ProviderResult;
import com.welravio.app.shitai.bean.category.Category;
import com.welravio.app.shitai.bean.category.CategoryItem;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.bean.content.ContentTargetView;
import com.welravio.app.shitai.bean.homepage.DataModelItems;
import com.welravio.app.shitai.bean.homepage.HomePageData;
import com.welravio.app.shitai.bean.menu.MenuItem;
import com.welravio.app.shitai.bean.menu.MenuTargetView;
import com.welravio.app.shitai.model.DataProviderListener;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.net.GetJsonData;
import com.welravio.app.shitai.request.GetJsonListener;
import com.welravio.app.shitai.ui.ContentItemImageView;
import com.welravio.app.shitai.ui.MyIconModel;
import com.welravio.app.shitai.utils.BuryUtils;
import com.welravio.app.shitai.utils.StatusBarTools;
import com.welravio.app.shitai.utils.UIUtils;
import com.welravio.app.shitai.widget.LoadingView;
import com.welravio.app.shitai.widget.MyFixedListView;
import com.welravio.app.shitai.widget.PageGridView;
import com.welravio.app.shitai.widget.RoundNetworkImageView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 首页的fragment，点击新闻按钮的时候显示该页面
 */
public class MainIndexFragment extends BaseFragment {

    /**
     * Created once in onCreate and used by the home page request in getAllData.
     */
    private RequestQueue queue;
    /**
     * Set on every attach. It is cleared only at the end of dealGetAllData, after a response with
     * at least one block has been applied. While it is true, each view created in
     * onActivityCreated starts a load on its own.
     */
    private boolean firstAttachFlag;
    private Context mContext;

    @Bind(R.id.ll_fragment_main_index_container)
    LinearLayout llContainer;

    @Bind(R.id.fragment_index_pullscrollview)
    PullToRefreshScrollView pullScrollview;

    @Bind(R.id.gallery_viewpage)
    AutoScrollViewPager mGallayViewPage;
    @Bind(R.id.gallery_viewpage_indicator)
    CirclePageIndicator mGallayIndicator;

    /**
     * Wraps mListGallery itself. updateGalleryView clears and refills that same list, so the
     * adapter must be notified after each change.
     */
    private MyPageAdapter<ContentItem> mGalleryAdapter;
    private ArrayList<ContentItem> mListGallery;  //图片轮播需要的数据源

    @Bind(R.id.fragment_index_list)
    MyFixedListView mRecommendFixListView;
    /**
     * The same list object is handed to mRecommendAdapter, so it is refilled in place rather than
     * replaced.
     */
    private ArrayList<ContentItem> mRecommendLists; // 推荐部分需要的数据源
    private MultiTypeItemListAdapter mRecommendAdapter; // 推荐适配器
    private View mRecommendView;

    /**
     * Blocks from the last applied response. It is created in onCreate, so it outlives a rebuilt
     * view. Whether it is empty decides, in onGetStarted, if the full loading state is shown.
     */
    private ArrayList<DataModelItems> dataModelItems;
    /**
     * True from onDestroyView until the next onCreateView. updateAllData and the live-tile
     * callback check it so they skip work once the views are unbound.
     */
    private boolean viewDestoryFlag;

    @Bind(R.id.loading_view)
    LoadingView loadingView;

    private IndexRecycleAdapter<MenuItem> mMenuAdapter;
    /**
     * Holds the same entries in the same order as mPageList, so a grid position indexes both
     * lists.
     */
    private ArrayList<MenuItem> mMenuList; //菜单栏的数据源

    /* 九宫格的控件 与数据 */
    @Bind(R.id.iv_left)
    RoundNetworkImageView mIvLiveLeft;
    @Bind(R.id.iv_right)
    RoundNetworkImageView mIvLiveRight;
    @Bind(R.id.tv_left)
    TextView mTvLeft;
    @Bind(R.id.tv_right)
    TextView mTvRight;
    @Bind(R.id.pageGrid)
    PageGridView mPageGrid;
    /**
     * Built from mMenuList, one model per entry, and handed to mPageGrid.
     */
    private ArrayList<MyIconModel> mPageList;

    //分类的model
    private CategoryItem[] categoryItems;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Re-arms the automatic load for the view that onActivityCreated will build next.
        firstAttachFlag = true;
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue is tied to the hosting activity and built once per fragment instance, not once
        // per view.
        queue = Volley.newRequestQueue(getActivity());
        dataModelItems = new ArrayList<DataModelItems>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_index, container,
                false);
        // The cast requires the layout's root to be a LinearLayout.
        StatusBarTools.addStatusView(getActivity(), (LinearLayout) view, Color.BLACK);
        initView(view);
        // Marks the view as live again after an earlier onDestroyView, so refreshes can request
        // data.
        viewDestoryFlag = false;

        return view;
    }

    private void initView(View view) {
        // The search button has no bound field, so it is looked up directly here.
        view.findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchAllActivity.startActivity(getActivity(), "新闻");
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // A bottom-navigation click is recorded only when the fragment becomes visible, never when
        // it is hidden.
        if (!hidden) {
            BuryUtils.buryPoint(getActivity(),"底导航","-","-","点击","新闻");
        }
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    // 在fragment的onActivityCreated()方法中处理view是有效状态.
    // 在view onDestroyView() 以后对它的引用需要置空.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View rootView = getView();
        // Fields are bound here, not in onCreateView, so every bound field is null before this
        // call; onDestroyView undoes it.
        ButterKnife.bind(this, rootView);

        // A pull gesture reloads everything. The reply handler in getAllData calls
        // onRefreshComplete on both success and failure.
        pullScrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                updateAllData(true);

            }
        });

        // These must run before any load, because the response handlers write into the lists and
        // adapters created here.
        initGalleryView();
        initMenu();
        initListView();

        // Loads on its own only if no response has been applied since the last attach. Otherwise a
        // rebuilt view waits for the user to pull to refresh.
        if (firstAttachFlag) {

            updateAllData(false);
        }
    }

    private void initListView() {
        mRecommendLists = new ArrayList<ContentItem>();
        mRecommendAdapter = new MultiTypeItemListAdapter(getActivity(),
                mRecommendLists);
        mRecommendFixListView.setAdapter(mRecommendAdapter);
        mRecommendFixListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // Positions at or past the list size are ignored; with 3 items, position 3 does
                // nothing.
                if (position < mRecommendLists.size()) {
                    toSummaryActivity(mRecommendLists.get(position),"列表推荐");
                    BuryUtils.buryPoint(getActivity(),"新闻","列表推荐","-","点击",mRecommendLists.get(position).getTitle());
                }

            }
        });
    }

    /**
     * Opens a screen from a bottom tile. The params id "live" opens the live screen and
     * "broadcast" opens the broadcast screen; any other id, or an empty one, does nothing.
     */
    private void toLiveSummary(CategoryItem item) {

        String id = item.getParams().getId();

        //直播
        if (!TextUtils.isEmpty(id) && id.equals("live")) {
            BuryUtils.buryPoint(getActivity(),"新闻","底部推荐","-","点击","直播");
            LiveSummaryActivity.gotoLiveSummaryActivity(getActivity(), id, item.getTitle(),"视频");

            //广播
        } else if (!TextUtils.isEmpty(id) && id.equals("broadcast")) {
            BuryUtils.buryPoint(getActivity(),"新闻","底部推荐","-","点击","广播");
            BroadcastSummaryActivity.gotoBroadcastActivity(getActivity(), id, item.getTitle(),"视频");
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls every bound field, so the flag set next is what later callbacks must
        // check before touching views.
        ButterKnife.unbind(this);
        viewDestoryFlag = true;
    }

    private void initGalleryView() {
        // Slides advance every 4000 ms, the swipe animation is stretched by a factor of 3, and the
        // border animation is turned off.
        mGallayViewPage.setInterval(4000);
        mGallayViewPage.setScrollDurationFactor(3);
        mGallayViewPage.setBorderAnimation(false);
        mListGallery = new ArrayList<ContentItem>();
        // The adapter is attached to the pager only in updateGalleryView, once gallery data
        // arrives.
        mGalleryAdapter = new MyPageAdapter<ContentItem>(getActivity(),
                ContentItemImageView.class, mListGallery,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The page is read from the pager's current item, not from the clicked
                        // view.
                        int i = getCurGalleryItemPos();
                        toSummaryActivity(mListGallery.get(i),"大图推荐");
                        BuryUtils.buryPoint(getActivity(),"新闻","大图推荐","-","点击",mListGallery.get(i).getTitle());
                    }
                });

    }

    private void initMenu() {
        // Only the lists are created here; the grid is filled, and its click listener set, in
        // updateMenuView.
        mMenuList = new ArrayList<MenuItem>();
        mPageList = new ArrayList<MyIconModel>();

    }

    // 刷新总数据的方法，视图已销毁时不请求
    private void updateAllData(boolean update) {
        if (!viewDestoryFlag) {
            getAllData(update);
        }
    }

    /**
     * 获取直播的数据
     */
    private void getLiveData() {
        // Requests the live categories. Start and failure are ignored, so the tiles keep whatever
        // they showed before.
        mAPI.getLiveCate(new GetJsonListener<Category>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Category category) {
                // The view check stops a late reply from writing into unbound views.
                if(category != null && category.getContent() != null && !viewDestoryFlag) {

                    categoryItems = category.getContent().getItems();
                    // An empty array leaves the tiles as they were.
                    if(categoryItems != null && categoryItems.length != 0) {
                        //加载直播页面
                        loadLiveView();
                    }

                }
            }

            @Override
            public void onFailed(ProviderResult errorData) {

            }
        });
    }

    /**
     * 加载底部直播内容
     */
    private void loadLiveView() {



        //设置下面直播点击事件
        mIvLiveLeft.setOnClickListener(new View.OnClickListener() {
            // Both listeners read the categoryItems field when tapped, not when set, so a later
            // live response changes what the tiles open.
            @Override
            public void onClick(View view) {
                // These checks cover null arrays and null entries; the right tile and its text
                // are used only when there are at least two items.
                if(categoryItems != null && categoryItems[0] != null) {
                    toLiveSummary(categoryItems[0]);
                }
            }
        });

        mIvLiveRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(categoryItems != null && categoryItems.length > 1 && categoryItems[1] != null) {
                    toLiveSummary(categoryItems[1]);
                }

            }
        });

        //设置文字和图标
        mTvLeft.setText(categoryItems[0].getTitle());
        // The left tile always takes the first item. The right tile changes only when there is a
        // second item; with one item, it keeps its earlier title and image.
        UIUtils.loadImage(mIvLiveLeft, categoryItems[0].getIconUrl(), R.drawable.content_image_test);
        if (categoryItems.length > 1) {
            mTvRight.setText(categoryItems[1].getTitle());
            UIUtils.loadImage(mIvLiveRight, categoryItems[1].getIconUrl(), R.drawable.content_image_test);
        }

    }

    /**
     * Posts the home page query as a form field named "json" to the URL configured under
     * "feed.pre.api.url". The reply is parsed as HomePageData and handled in the listener below.
     */
    private void getAllData(boolean update) {

        GetJsonData<HomePageData> gjd = new GetJsonData<HomePageData>();
        gjd.setOnGetDataListener(new DataProviderListener<HomePageData>() {
            @Override
            public void onGetStarted() {
                // The full loading state shows only when no earlier data exists; a refresh over
                // shown content relies on the pull spinner alone.
                if (dataModelItems == null || dataModelItems.size() == 0) {
                    loadingView.setStatus(LoadingView.STATUS_LOADING);
                }
            }

            @Override
            public void onGetCompleted(GetDataResult retValue, HomePageData newsItemDetailInfo) {
                // The reply may arrive after the view is gone, in which case nothing is touched.
                if (!isViewDestroyed()) {
                    if (retValue.isSuccess()) {
                        // Clears the loading state before data is applied; dealGetAllData may set
                        // it to no-data afterwards.
                        loadingView.setStatus(LoadingView.STATUS_NULL);
                        if (pullScrollview != null) {
                            pullScrollview.onRefreshComplete();
                        }
                        dealGetAllData(newsItemDetailInfo);
                    } else {
                        if (pullScrollview != null) {
                            pullScrollview.onRefreshComplete();
                        }
                        // On failure the lists keep their last data, and the loading view switches
                        // to its error state.
                        loadingView.setStatus(LoadingView.STATUS_ERROR);
                    }
                }
            }
        });

        String getURL = ConfigManager.instance().getUrlById(
                "feed.pre.api.url");
        String json = FeedApi.getHomeJsonValue();
        gjd.post(queue, getURL, GetJsonData.getPostParam("json", json),
                HomePageData.class);
    }

    /**
     * If the content or its block array is missing or empty, the no-data state is shown, and the
     * views and firstAttachFlag stay as they were.
     */
    private void dealGetAllData(HomePageData homeItem) {
        //获取内容实体
        if (homeItem.getContent() == null) {
            loadingView.setStatus(LoadingView.STATUS_NODATA);
            return;
        }
        //item如果没有，则表示服务器无数据
        DataModelItems[] items = homeItem.getContent().getDataModel();
        if (items == null || items.length == 0) {
            loadingView.setStatus(LoadingView.STATUS_NODATA);
            return;
        }

        //清空原有的数据
        if (dataModelItems != null && dataModelItems.size() > 0) {
            // Old blocks are replaced, not merged.
            dataModelItems.clear();
        }
        dataModelItems.addAll(Arrays.asList(items));
        // Blocks are applied in response order. If a type repeats, for example two recommendItem
        // blocks, the later one wins, and each recommendation block starts its own live request.
        for (int i = 0; i < dataModelItems.size(); i++) {
            initViewData(dataModelItems.get(i));
        }
        // Cleared only after a non-empty response, so a failed or empty load lets the next view
        // creation try again.
        firstAttachFlag = false;
    }

    /**
     * 根据后台返回的数据，设置控件，不同的类型返回不同的值
     *
     * @param dataModelItems
     */
    private void initViewData(DataModelItems dataModelItems) {
        if (dataModelItems == null) {
            return;
        }
        // 顶部轮播
        if ("topItem".equals(dataModelItems.getType())) {
            updateGalleryView(dataModelItems);
            //导航栏
        } else if ("menuItem".equals(dataModelItems.getType())) {
            updateMenuView(dataModelItems);
            //推荐
        } else if ("recommendItem".equals(dataModelItems.getType())) {
            updateRecommendView(dataModelItems);
        }
    }

    /**
     * 跟新菜单栏数据，是九宫格
     *
     * @param dataModelItems
     */
    private void updateMenuView(DataModelItems dataModelItems) {
        if (dataModelItems == null) {
            return;
        }
        MenuItem[] menuItems = dataModelItems.getMenuItems();

        // An absent or empty menu keeps the previous grid.
        if (menuItems == null || menuItems.length == 0) {
            return;
        }
        mMenuList.clear();
        mMenuList.addAll(Arrays.asList(menuItems));

        mPageList.clear();
        for (MenuItem item : mMenuList
                ) {
            // One model per entry, in order, so grid position n maps back to mMenuList entry n in
            // the listener below.
            mPageList.add(new MyIconModel(getContext(), item.getTitle(), item.getIcon()));
        }
        mPageGrid.setData(mPageList);
        // The listener is replaced on each update and reads mMenuList at tap time.
        mPageGrid.setOnItemClickListener(new PageGridView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                MenuItem item = mMenuList.get(position);
                // Navigation happens first; the click is then recorded unless the title is one of
                // the four listed.
                onMenuItemClicked(item.getTargetView());
                String title = item.getTargetView().getTitle();
                if(!"直播".equals(title)&&!"分类".equals(title)&&!"爆料".equals(title)&&!"报料".equals(title)){
                    BuryUtils.buryPoint(getActivity(),"新闻","-","-","点击",item.getTargetView().getTitle());
                }
            }
        });


    }

    /**
     * 可导航推荐栏目点击事件
     *
     * @param menuTargetView
     */
    public void onMenuItemClicked(MenuTargetView menuTargetView) {
        // Three ids, compared without case, are passed to the host's forIndexMenuClick; this needs
        // the host to be a MainActivity. All other ids are routed by flavor.
        String id = menuTargetView.getParams().getId();

        //特殊点击事件，与主activity内部的事件一致
        if (id.equalsIgnoreCase("live") || id.equalsIgnoreCase("expose") || id.equalsIgnoreCase("find")) {
            MainActivity activity_new = (MainActivity) getActivity();
            activity_new.forIndexMenuClick(menuTargetView);
            return;
        }

        String type = menuTargetView.getFlavor();
        // Without a flavor nothing opens.
        if (TextUtils.isEmpty(type)) {
            return;
        }
        // The "webview" flavor opens the link URL under the menu title. Any other flavor opens the
        // video category screen when the id is "vod", and otherwise a sub screen.
        if (menuTargetView.getFlavor().equals("webview")) {
            WebViewActivity.gotoWebActivity(getActivity(), menuTargetView
                    .getParams().getLinkUrl(), menuTargetView.getTitle(),"新闻","-","-");
        } else {
            if (menuTargetView.getParams() != null &&
                    "vod".equals(menuTargetView.getParams().getId())) {
                VodCateActivity.goToVideoCateActivity(getActivity(), menuTargetView,"新闻","-","-");
            } else {
                Intent intent = new Intent(getActivity(), SubMainActivity.class);
                // The sub screen receives the whole target view under "INTENT_KEY_PARAM", plus the
                // menu title and the page name.
                intent.putExtra("INTENT_KEY_PARAM", menuTargetView);
                intent.putExtra("menuTitle",menuTargetView.getTitle());
                intent.putExtra("page","新闻");
                startActivity(intent);

            }
        }
    }

    /**
     * 跟新轮播图的数据
     *
     * @param dataModelItems
     */
    private void updateGalleryView(DataModelItems dataModelItems) {
        if (dataModelItems == null) {
            return;
        }
        ContentItem[] items = dataModelItems.getItems();
        if (items == null || items.length == 0) {
            return;
        }
        mListGallery.clear();
        mListGallery.addAll(Arrays.asList(items));
        // The adapter is set again and the indicator rebound to the pager on every update, before
        // both are notified and auto scroll is started.
        mGallayViewPage.setAdapter(mGalleryAdapter);
        mGallayIndicator.setViewPager(mGallayViewPage);
        mGalleryAdapter.notifyDataSetChanged();
        mGallayIndicator.notifyDataSetChanged();
        mGallayViewPage.startAutoScroll();

    }

    private int getCurGalleryItemPos() {
        if (mGallayViewPage != null) {
            return mGallayViewPage.getCurrentItem();
        }
        // -1 is returned only when the pager field is null, which happens after unbind.
        return -1;
    }

    /**
     * 更新推荐栏目的数据
     *
     * @param dataModelItems
     */
    private void updateRecommendView(DataModelItems dataModelItems) {
        if (dataModelItems == null) {
            return;
        }
        ContentItem[] tempItems = dataModelItems.getItems();
        if (tempItems == null || tempItems.length == 0) {
            return;
        }
        mRecommendLists.clear();
        mRecommendLists.addAll(Arrays.asList(tempItems));
        // The list and its adapter share one object, so a notify is enough to redraw.
        mRecommendAdapter.notifyDataSetChanged();

        // The live tiles load only after a response that contains a recommendation block.
        getLiveData();


    }


    private TextView getDividerView() {
        TextView tv = new TextView(getActivity());
        tv.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
        return tv;
    }

    /**
     * Picks a screen from the target view's type and passes the id, menu id, page name, column and
     * position. Every call with a non-null type logs and records a click, even when no screen
     * matches.
     */
    protected void toSummaryActivity(ContentItem contentItem,String column) {
        ContentTargetView targetView = contentItem.getTargetView();
        String id = targetView.getId();
        String type = targetView.getType();
        String menuId = targetView.getMenuId();

        // Without a type, nothing is opened or recorded.
        if (type == null) {
            return;
        }
        Log.d("flag--", "(MainIndexFragment.java:504)-->>"+"页面：新闻  栏目："+column+" 位置：-"+" 事件："+contentItem.getTitle());
        BuryUtils.buryPoint(getActivity(),"新闻",column,"-","点击", contentItem.getTitle());
        // Every type except "web" is compared without case. For example, "News" opens the news
        // screen, but "Web" opens nothing.
        if (type.equalsIgnoreCase("news")) {
            SummaryNewsActivity1.gotoSummaryNewsActivity(getActivity(), id,
                    menuId, "新闻",column,"-",false);
        } else if (type.equalsIgnoreCase("photo")) {
            SummaryImageActivity.gotoSummaryImageActivity(getActivity(), id,
                    menuId, "新闻",column,"-");
        } else if (type.equalsIgnoreCase("player")) {
            // A player target opens only for these two show types; any other show type opens
            // nothing.
            if ("video".equals(contentItem.getShowType())) {
                VodSingleSummaryActivity.goToVodSingleActivity(getActivity(), menuId,
                        id, "新闻",column,"-");
            } else if ("multiVideo".equals(contentItem.getShowType())) {
                VodMultiSummaryActivity.goToVodMultiActivity(getActivity(), menuId,
                        id,"新闻",column,"-");
            }
        } else if (type.equals("web")) {

            // The first thumbnail URL is passed on, if there is one.
            WebViewActivity.gotoWebActivity(getActivity(),
                    contentItem.getFirstThumbUrl(), contentItem.getTitle(), targetView
                    .getLinkUrl(), targetView.getId(),true,"新闻",column,"-");

        } else if (type.equalsIgnoreCase("spotlight")) {
            SpecialSummaryActivity.gotoSpecialSummaryActivity(getActivity(), id,"新闻",column);
        } else if (type.equalsIgnoreCase("polling")) {
            PollingSummaryActivity.gotoPollingSummaryActivity(getActivity(), id,
                    menuId,"新闻",column,"-");
        }
    }
}
