/*
 * Shows one menu entry, passed in the launching intent, as a row of swipeable tabs, a single
 * content page or a filter page, depending on the entry's type and flavor. onCreate reads the menu
 * target and builds an empty ViewPager and tab strip. It then posts changeView, which either
 * fetches a category over the network (getCategory, then dealCategory, then initSlideCategoryData
 * or initFilterCategoryData) or builds fixed pages directly for the content, bus and shake-lottery
 * flavors. Each builder refills the shared mPageFragments and mPageTitles lists that the pager
 * adapter was built over, and most paths end in updateMainViewShow, which switches the pager
 * container, tab strip and loading view. Lifecycle flags make a category reply that arrives while
 * the screen is stopped be fetched again in onStart, and one that arrives after destroy be
 * dropped.
 */
package com.welravio.app.shitai.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.testpic.PublishPaikeActivity;
import com.example.testpic.PublishedActivity;
import com.example.testpic.PublishedHelpActivity;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.adapter.MyFragmentPagerAdatper;
import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.bean.HfCategoryData;
import com.welravio.app.shitai.bean.category.Category;
import com.welravio.app.shitai.bean.category.CategoryItem;
import com.welravio.app.shitai.bean.category.CategoryTargetView;
import com.welravio.app.shitai.bean.menu.MenuTargetView;
import com.welravio.app.shitai.common.MyLog;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.common.ShareCommon;
import com.welravio.app.shitai.common.UiUtil;
import com.welravio.app.shitai.fragment.BusChangeFragment;
import com.welravio.app.shitai.fragment.BusLinesFragment;
import com.welravio.app.shitai.fragment.BusNearbyFragment;
import com.welravio.app.shitai.fragment.CarGridContentFragment;
import com.welravio.app.shitai.fragment.FilterGirdContentFragment;
import com.welravio.app.shitai.fragment.FilterListContentFragment;
import com.welravio.app.shitai.fragment.GridContentFragment;
import com.welravio.app.shitai.fragment.LineContentFragment;
import com.welravio.app.shitai.fragment.ListContentFragment;
import com.welravio.app.shitai.fragment.LotteryContentFragment;
import com.welravio.app.shitai.fragment.PaikeListContentFragment;
import com.welravio.app.shitai.fragment.PostListContentFragment;
import com.welravio.app.shitai.fragment.RouteContentFragment;
import com.welravio.app.shitai.fragment.TripCotentFragment;
import com.welravio.app.shitai.fragment.YaoYaoLeWebViewFrag;
import com.welravio.app.shitai.model.DataProviderCategory;
import com.welravio.app.shitai.model.DataProviderListener;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.utils.BuryUtils;
import com.welravio.app.shitai.utils.ToastUtil;
import com.welravio.app.shitai.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Inherits mTvTitle, mIvBack and mIvRight and the click dispatch that onClick extends; mIvRight is
 * the right action-bar icon whose image and action depend on the menu id.
 */
public class SubMainActivity extends BaseActivity {
    private static final String TAG = "SubMainActivity";
    // ui
    private View mContainerViewPage;
    /**
     * Index into the pager matches the index into mPageFragments, mPageTitles and, for slide
     * categories, mPageItems; several methods rely on this to look up the current page's item or
     * fragment.
     */
    private ViewPager mPage;
    private SlidingTabLayout mTabLayout;
    /**
     * Built once in initViewPage over the mPageFragments and mPageTitles list objects; every
     * builder clears and refills those same objects and then calls notifyDataSetChanged, so the
     * lists must not be reassigned.
     */
    private MyFragmentPagerAdatper mPageAdapter;
    private List<String> mPageTitles;
    private List<Fragment> mPageFragments;
    private LoadingView mLoadingView;
    // local_data
    private Category mCurCategory;
    /** The category items that made the pages, in page order. */
    private List<CategoryItem> mPageItems = new ArrayList<CategoryItem>();
    /**
     * Id from the menu target's params, compared against fixed ids such as "vod" or "hangfeng" to
     * pick icons, click actions and menu-id stamping; onCreate turns null into "", so it is
     * non-null afterwards.
     */
    private String mCurMenuId = "";
    private String mRightMenuId = "";
    private RequestQueue mQueue;

    /**
     * Read from the launching intent and required there; onCreate calls methods on it without a
     * null check, and onDestroy clears it.
     */
    private MenuTargetView mCurMenuTargetView;

    /**
     * Both flags start true, so isActivityDestroyed reports destroyed until onCreate clears them;
     * getCategory's callback checks them before touching views.
     */
    private boolean mActivityDestroyFlag = true;
    private boolean mActivityStopFlag = true;
    /**
     * Set when a category reply arrives while the screen is stopped; onStart consumes it by
     * fetching the category again.
     */
    private boolean mCategoryPending = false;

    /**
     * Fragments that destroyDirtyFrags removes in one transaction; obtenDirtyFrags fills it from
     * the fragment manager, and it starts empty in onCreate.
     */
    private List<Fragment> mDirtyFragList;

    /**
     * These default to "-", but onCreate overwrites mBasePage and mTabTitle with getStringExtra,
     * which yields null when the extra is absent; they are passed on to analytics, sharing and
     * fragment arguments.
     */
    private String mPageTitle = "-";
    private String mBasePage = "-";
    private String mTabTitle = "-";

    // 菜单打开时缩放画布
    SlidingMenu.CanvasTransformer mTransformer = new SlidingMenu.CanvasTransformer() {
        @Override
        public void transformCanvas(Canvas canvas, float percentOpen) {
            // Maps the open fraction linearly onto a scale from 0.75 to 1.0 about the canvas
            // centre: 0 gives 0.75, 0.5 gives 0.875 and 1 gives full size.
            float scale = (float) (percentOpen * 0.25 + 0.75);
            canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() / 2);
        }
    };

    /**
     * Display modes for updateMainViewShow; each sets the pager container's visibility and the
     * loading view's status, and some also set the tab strip's visibility.
     */
    private static final int NO_DATA = 0;
    private static final int SINGAL_VIEW = 1;
    private static final int SLIDE_VIEW = 2;
    private static final int FILTER_VIEW = 3;
    private static final int NULL_VIEW = 4;
    private static final int LOADING_VIEW = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 第一步
        mCurMenuTargetView = (MenuTargetView) getIntent().getSerializableExtra("INTENT_KEY_PARAM");
        // The target and its params must be present, since both are dereferenced here; only the id
        // may be null, and that case is handled below.
        mCurMenuId = mCurMenuTargetView.getParams().getId();

        mBasePage = getIntent().getStringExtra("page");
        // Prefers the caller's page title and falls back to the menu target's own title; the same
        // "pagetTitle" key is used when handing the title to fragments.
        mPageTitle = getIntent().getStringExtra("pagetTitle") != null ? getIntent().getStringExtra
                ("pagetTitle") : mCurMenuTargetView.getTitle();
        mTabTitle = getIntent().getStringExtra("tabTitle");


        // Normalised so that the many mCurMenuId.equals calls below never see null.
        if (mCurMenuId == null) {
            mCurMenuId = "";
        }

        // 第二步
        setContentView(R.layout.sub_main_activity);

        // 第三步
        initViewPage();
        mLoadingView = (LoadingView) findViewById(R.id.id_main_laoding_view);
        // One Volley queue per screen; every category request here goes through it, and onDestroy
        // cancels and stops it.
        mQueue = Volley.newRequestQueue(this);

        mDirtyFragList = new ArrayList<>();

        // Cleared before changeView runs, so a category reply is not mistaken for one that arrived
        // after stop or destroy.
        mActivityStopFlag = false;
        mActivityDestroyFlag = false;

        mTvTitle.setText(mCurMenuTargetView.getTitle());
        // The 5 ms post runs changeView on the main thread after onCreate has returned, once the
        // layout from setContentView is in place.
        mLoadingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                changeView(mCurMenuTargetView);
            }
        }, 5l);

        // At this point mCurCategory is still null, so the localcity and hangfeng branches change
        // nothing; they run again after slide pages are built and on tab selection.
        controlActionBarIconShow();

    }

    @Override
    public void initCustomActionBarView() {
        super.initCustomActionBarView();
        // Shows the title and back button, which this screen always uses.
        mTvTitle.setVisibility(View.VISIBLE);
        mIvBack.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mActivityStopFlag = false;
        // A category reply that arrived while stopped was dropped, so the request is repeated now
        // that views may be updated again.
        if (mCategoryPending) {
            mCategoryPending = false;
            getCategory(mCurMenuTargetView);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // From here until onStart, category replies are deferred instead of applied.
        mActivityStopFlag = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Checked by getCategory's callback, which may still fire after this point; the view
        // fields below are nulled and must not be touched afterwards.
        mActivityDestroyFlag = true;

        mCurCategory = null;
        // Each time this screen is destroyed, the boolean preference
        // "preference_key_is_get_config" is set to true.
        PreferenceUtil.getInstance(this).setBoolean("preference_key_is_get_config", true);
        mContainerViewPage = null;
        mPage = null;
        mTabLayout = null;
        mPageAdapter = null;
        mPageTitles = null;
        mPageFragments = null;
        mLoadingView = null;
        mCurMenuTargetView = null;

        // Cancels the queue's requests and stops its dispatchers before the reference is dropped.
        mQueue.cancelAll();
        mQueue.stop();
        mQueue = null;

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent carrying FLAG_ACTIVITY_CLEAR_TOP finishes this instance instead of reusing
        // it; with any other flags the screen stays as it is.
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            this.finish();
        }
    }

    /**
     * Picks the right icon from the menu id: search for food, house, shopping and travel; share
     * for vod; the paiker icon; write for recruit and secondhand; none for reporter. localcity and
     * hangfeng depend on the current page. The method only ever sets the icon to VISIBLE, so a
     * case that changes nothing keeps what an earlier call set.
     */
    private void controlActionBarIconShow() {
        if (mCurMenuId.equals("food") || mCurMenuId.equals("house") || mCurMenuId.equals("shopping")
                || mCurMenuId.equals("travel")) {

            mIvRight.setVisibility(View.VISIBLE);
            mIvRight.setImageResource(R.drawable.btn_search);

        } else if (mCurMenuId.equals("localcity")) {
            // Runs only after a category has loaded and when the current pager index is inside
            // mPageItems. Example: items A (listContent), B (unknown flavor), C (travelContent
            // with id "trip") give pages A and C, so index 1 maps to C.
            if (null != mCurCategory && mPage.getCurrentItem() < mPageItems.size()) {
                int pos = mPage.getCurrentItem();
                CategoryItem item = mPageItems.get(pos);

                // On the page whose item id is "trip", the icon is left as it was.
                if (null != item && item.getParams().getId().equals("trip")) {

                } else {
                    mIvRight.setVisibility(View.VISIBLE);
                    mIvRight.setImageResource(R.drawable.btn_search);
                }
            }

        } else if (mCurMenuId.equals("vod")) {
            mIvRight.setImageResource(R.drawable.ic_share);
            mIvRight.setVisibility(View.VISIBLE);

        } else if (mCurMenuId.equals("paiker")) {
            mIvRight.setVisibility(View.VISIBLE);
            mIvRight.setImageResource(R.drawable.ic_paiker);

        } else if (mCurMenuId.equals("reporter")) {
            // 不显示右侧图标

        } else if (mCurMenuId.equals("recruit") || mCurMenuId.equals("secondhand")) {
            mIvRight.setVisibility(View.VISIBLE);
            mIvRight.setImageResource(R.drawable.ic_write);

        } else if (mCurMenuId.equals("hangfeng")) {
            // Same guard as localcity; here the page item's flavor decides instead of its id.
            if (null != mCurCategory && mPage.getCurrentItem() < mPageItems.size()) {
                MyLog.d("mCurCategory != null");
                int pos = mPage.getCurrentItem();
                // A flavor of hfDeptContent keeps the right icon unchanged.
                if (!"hfDeptContent".equals(mPageItems.get(pos).getParams().getFlavor())) {
                    mIvRight.setVisibility(View.VISIBLE);
                    mIvRight.setImageResource(R.drawable.ic_hangfeng_ask);
                }
            }


        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Only paiker, reporter, hangfeng and vod have an action here; other menu ids that
            // show an icon, such as the search or write icons, get no action from this switch.
            case R.id.iv_actionbar_right: {

                if (mCurMenuId.equals("paiker")) {
                    postPaike();
                } else if (mCurMenuId.equals("reporter")) {
                    post();
                } else if (mCurMenuId.equals("hangfeng")) {
                    postQuestion();
                } else if (mCurMenuId.equals("vod")) {
                    // Shares using the page names from the intent and the tab title last recorded
                    // by onTabSelect.
                    ShareCommon.getInstance().showVideoList(this, mBasePage, mPageTitle, mTabTitle);
                }
                break;
            }

        }
    }


    /**
     * Builds the pager over empty page lists and ties the tab strip to it; the container stays
     * hidden until updateMainViewShow shows one of the content modes.
     */
    private void initViewPage() {

        mPageTitles = new ArrayList<String>();
        mPageFragments = new ArrayList<Fragment>();
        mContainerViewPage = findViewById(R.id.id_main_container_viewpage_view);
        mPage = (ViewPager) findViewById(R.id.pager);
        mTabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);

        mPageAdapter = new MyFragmentPagerAdatper(getSupportFragmentManager(), mPageFragments, mPageTitles);
        mPage.setAdapter(mPageAdapter);

        mTabLayout.setViewPager(mPage);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The position indexes mPageTitles, which holds one title per page in pager order.
                Log.d(TAG, "onTabSelect: " + position + "\n 标题：" + mPageTitles.get(position));
                // Remembered so that the vod share action reports the tab that was last selected.
                mTabTitle = mPageTitles.get(position);
                BuryUtils.buryPoint(SubMainActivity.this, mBasePage, mPageTitle, mPageTitles.get(position), "点击", mPageTitles.get
                        (position));
                // Hides the soft keyboard when the tab changes.
                UiUtil.hideSoftInput(SubMainActivity.this);
                // Only these two menus choose the right icon from the current page, so only they
                // need it recomputed when the tab changes.
                if (null != mCurMenuId && (mCurMenuId.equals("hangfeng") || mCurMenuId.equals("localcity"))) {
                    MyLog.d("onTabSelect controlActionBarIconShow");
                    controlActionBarIconShow();
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        mContainerViewPage.setVisibility(View.GONE);

    }

    /**
     * Takes a snapshot of every fragment the fragment manager holds, skipping null entries, which
     * the manager's list can contain.
     */
    private void obtenDirtyFrags() {
        mDirtyFragList.clear();
        // The snapshot replaces the previous one, because mDirtyFragList is cleared first.
        List<Fragment> allFrag = getSupportFragmentManager().getFragments();
        if (null != allFrag && allFrag.size() > 0) {
            for (Fragment f : allFrag) {
                if (null != f) {
                    mDirtyFragList.add(f);
                }
            }
        }
    }

    /**
     * Removes every fragment in mDirtyFragList in one transaction; with an empty list the
     * committed transaction removes nothing. The builders call it after refilling the page lists,
     * so only fragments snapshotted earlier are removed.
     */
    private void destroyDirtyFrags() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (Fragment f : mDirtyFragList) {
            ft.remove(f);
        }
        // commit schedules the transaction, so the removals take effect later on the main thread
        // rather than before this method returns.
        ft.commit();
    }

    /**
     * Only targets of type "native" are handled; such a target must carry a non-null flavor, which
     * is read without a check. Unknown flavors and other types build nothing and leave the loading
     * view in its current state.
     */
    private void changeView(MenuTargetView tv) {
        String type = tv.getType();
        if (type != null && type.equals("native")) {
            String flavor = tv.getFlavor();
            if (flavor.equals("category")) {
                getCategory(tv);
            } else if (flavor.equals("content")) {
                initContentData(tv);
            } else if (flavor.equals("bus")) {
                initBusCategory();
            } else if (flavor.equals(Constants.MENU_FLAVOR_YAOYAOLE)) {
                initYaoYaoLe(tv);
            }
        }
    }

    private void getCategory(MenuTargetView item) {
        // The request runs on mQueue; the listener is first told the fetch has started and later
        // receives the result together with the parsed category.
        DataProviderCategory.getInstance().getCategory(mQueue, new DataProviderListener<Category>() {
            @Override
            public void onGetStarted() {
                // Shows the spinner while the category request is in flight.
                mLoadingView.setStatus(LoadingView.STATUS_LOADING);
            }

            @Override
            public void onGetCompleted(GetDataResult result, Category data) {
                // The response can arrive after the activity is destroyed or stopped. Both cases
                // are dropped here because onDestroy nulls the views that dealCategory would use.
                // A stopped activity requests the category again in onStart.
                if (isActivityDestroyed() || mActivityStopFlag) {
                    // Only a stopped but still living screen marks the request as pending; after
                    // destroy nothing is retried. For example, a reply while stopped sets the flag
                    // true, and onStart fetches again.
                    mCategoryPending = !isActivityDestroyed();
                    return;
                }
                if (result.isSuccess()) {

                    dealCategory(data);
                } else {
                    // A failed request shows the error state, and the request is not retried here.
                    mLoadingView.setStatus(LoadingView.STATUS_ERROR);
                }
            }
        }, item);
    }

    /**
     * 处理获取的分类数据
     */

    private void dealCategory(Category cate) {
        // A menu id and category content are required; otherwise, or when the content type is
        // empty, the screen shows no data.
        if (!TextUtils.isEmpty(mCurMenuId) && cate.getContent() != null) {
            MyLog.d("mCurMenuId=" + mCurMenuId + " cate.getMenuId()=" + cate.getContent().getMenuId());

            String type = cate.getContent().getType();
            if (TextUtils.isEmpty(type)) {

                updateMainViewShow(NO_DATA);
            } else {
                // category items
                CategoryItem[] items = cate.getContent().getItems();

                // Only a category with at least one item is kept in mCurCategory and laid out.
                if (items != null && items.length > 0) {
                    // cate != null && items != null
                    mCurCategory = cate;

                    if (type.equals("slide")) {
                        CategoryItem[] xitems = cate.getContent().getItems();
                        if (xitems == null) {
                            updateMainViewShow(NO_DATA);
                        }
                        initSlideCategoryData(xitems);
                        // A single page hides the tab strip. Example: one item gives SINGAL_VIEW,
                        // three items give SLIDE_VIEW; zero pages, when no item flavor matched,
                        // also take the SLIDE_VIEW branch.
                        if (mPageFragments.size() == 1) {
                            updateMainViewShow(SINGAL_VIEW);
                        } else {
                            updateMainViewShow(SLIDE_VIEW);
                        }

                    } else if (type.equals("filter")) {
                        // Filter categories show only the first item's page, with the tab strip
                        // hidden.
                        initFilterCategoryData(cate.getContent().getItems());
                        updateMainViewShow(FILTER_VIEW);
                    } else {
                        updateMainViewShow(NO_DATA);
                    }

                    // For these three menus, the framework is asked to rebuild the options menu
                    // once the category is known.
                    if (mCurMenuId.equals("moments") || mCurMenuId.equals("localcity")
                            || mCurMenuId.equals("hangfeng")) {
                        supportInvalidateOptionsMenu();
                    }

                } else {
                    updateMainViewShow(NO_DATA);
                }

            }

        } else {
            updateMainViewShow(NO_DATA);
        }

    }

    /**
     * 无分类时，直接显示内容页
     */
    private void initContentData(MenuTargetView tv) {
        // Shows one page built from the menu params' own flavor, without fetching a category. A
        // null flavor does nothing and leaves the loading view as it was.
        String menuId = mCurMenuId;
        String flavor = tv.getParams().getFlavor();
        if (null != flavor) {
            CategoryTargetView p = new CategoryTargetView();
            p.setFlavor(flavor);
            p.setMenuId(menuId);

            // Only listContent, gridContent and paikeListContent give a fragment; any other flavor
            // yields null and the screen shows no data.
            Fragment frag = getContentFragment(p, flavor, menuId, false);

            if (null != frag) {
                addFragmentToContainer(frag);
                updateMainViewShow(SINGAL_VIEW);
            } else {
                updateMainViewShow(NO_DATA);
            }
        }
    }

    /**
     * 按flavor创建内容Fragment，不支持时返回null
     */
    private Fragment getContentFragment(CategoryTargetView p, String flavor, String menuId, boolean b) {
        // Each supported flavor gets the target params and menu id as arguments; only listContent
        // also gets the page names for analytics, with the tab title fixed to "-". An empty or
        // unknown flavor returns null.
        Fragment frag = null;
        if (TextUtils.isEmpty(flavor)) {
            return frag;
        }

        if (flavor.equals("listContent")) {
            // 普通列表
            frag = new ListContentFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("INTENT_KEY_PARAM", p);
            bundle.putString("INTENT_KEY_MENU_ID", menuId);
            bundle.putString("page", mBasePage);
            bundle.putString("pagetTitle", mPageTitle);
            bundle.putString("tabTitle", "-");
            frag.setArguments(bundle);
        } else if (flavor.equals("gridContent")) {
            // 表格类型
            frag = new CarGridContentFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("INTENT_KEY_PARAM", p);
            bundle.putString("INTENT_KEY_MENU_ID", menuId);
            frag.setArguments(bundle);
        } else if (flavor.equals("paikeListContent")) {
            // 拍客类型
            frag = new PaikeListContentFragment();
            Bundle bundle = new Bundle();
            p.setMenuId(menuId);
            bundle.putSerializable("INTENT_KEY_PARAM", p);
            bundle.putString("INTENT_KEY_MENU_ID", menuId);
            frag.setArguments(bundle);
        }
        return frag;
    }

    /**
     * Builds three fixed tabs with no network request, always shown with the tab strip, and then
     * removes any fragments snapshotted before the rebuild.
     */
    private void initBusCategory() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        List<String> titles = new ArrayList<String>();
        titles.add("附近");
        Fragment fragment1 = new BusNearbyFragment();
        fragments.add(fragment1);
        titles.add("路线");
        Fragment fragment2 = new BusLinesFragment();
        fragments.add(fragment2);
        titles.add("换乘");
        Fragment fragment3 = new BusChangeFragment();
        fragments.add(fragment3);

        mPageFragments.clear();
        mPageFragments.addAll(fragments);

        mPageTitles.clear();
        mPageTitles.addAll(titles);

        // Both the adapter and the tab strip must be told, since each keeps its own view of the
        // page and title lists.
        mPageAdapter.notifyDataSetChanged();
        mTabLayout.notifyDataSetChanged();

        mTabLayout.setCurrentTab(0);
        updateMainViewShow(SLIDE_VIEW);

        destroyDirtyFrags();

    }

    /**
     * The shake lottery shows two fixed tabs: the shake page of the menu's link and the member's
     * lottery records (mode mylottery).
     */
    private void initYaoYaoLe(MenuTargetView tv) {
        // Builds two tabs directly from the menu target, with the menu's own title on the first
        // tab.
        List<Fragment> fragments = new ArrayList<Fragment>();
        List<String> titles = new ArrayList<String>();
        titles.add(tv.getTitle());
        Fragment fragment1 = new YaoYaoLeWebViewFrag();
        Bundle bundle1 = new Bundle();
        // The web page tab receives the link URL as a plain String under the same key that the
        // lottery tab uses for a serializable target, so each fragment reads that key in its own
        // way.
        bundle1.putString("INTENT_KEY_PARAM", tv.getParams().getLinkUrl());
        fragment1.setArguments(bundle1);
        fragments.add(fragment1);
        titles.add("我的奖品");
        CategoryTargetView p = new CategoryTargetView();
        // The second tab is fixed to the "mylottery" id under the "lottery" menu, whatever menu
        // opened the screen.
        p.setId("mylottery");
        p.setMenuId("lottery");
        Fragment fragment2 = new LotteryContentFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putSerializable("INTENT_KEY_PARAM", p);
        bundle2.putString("INTENT_KEY_MENU_ID", "lottery");
        fragment2.setArguments(bundle2);
        fragments.add(fragment2);

        mPageFragments.clear();
        mPageFragments.addAll(fragments);

        mPageTitles.clear();
        mPageTitles.addAll(titles);

        mPageAdapter.notifyDataSetChanged();
        mTabLayout.notifyDataSetChanged();

        mTabLayout.setCurrentTab(0);
        updateMainViewShow(SLIDE_VIEW);
    }

    /**
     * Makes one page per non-null item whose flavor is known, in item order; unknown flavors are
     * logged and skipped. Pages, titles and the items that produced them are collected in parallel
     * lists and installed together at the end.
     */
    private void initSlideCategoryData(CategoryItem[] items) {
        String menuId = mCurMenuId;
        List<Fragment> fragments = null;
        MyLog.d("mCurMenuId = " + mCurMenuId + " category items=" + items.length + " fragments=" + fragments);
        List<Fragment> fragments1 = new ArrayList<Fragment>();
        List<String> titles = new ArrayList<String>();
        List<CategoryItem> pageItems = new ArrayList<CategoryItem>();

        for (CategoryItem item : items) {
            if (item == null) {
                continue;
            }

            // Each item's params must be non-null, since they are read without a check; they are
            // also changed below and passed to the fragment as its argument.
            String flavor = item.getParams().getFlavor();
            if (null != flavor) {

                if (flavor.equals("listContent")) {
                    // 普通列表
                    Fragment frag = new ListContentFragment();
                    Bundle bundle = new Bundle();
                    // The menu id stamped into the params depends on the screen's menu:
                    // "funanmien" in any letter case keeps the server-given value, "video" uses
                    // the item's own id, and any other menu uses its own id. Example: menu "video"
                    // with an item id of "news" stamps "news".
                    if (!menuId.equalsIgnoreCase("funanmien")) {
                        if (menuId.equals("video")) {
                            item.getParams().setMenuId(item.getParams().getId());
                        } else {
                            item.getParams().setMenuId(menuId);
                        }
                    }

                    bundle.putSerializable("INTENT_KEY_PARAM", item.getParams());
                    bundle.putString("INTENT_KEY_MENU_ID", menuId);
                    bundle.putString("page", mBasePage);
                    bundle.putString("pagetTitle", mPageTitle);
                    bundle.putString("tabTitle", item.getTitle());
                    frag.setArguments(bundle);
                    fragments1.add(frag);
                    titles.add(item.getTitle());
                } else if (flavor.equals("gridContent")) {
                    // 表格类型
                    if ("single".equals(item.getParams().getType())) {
                        Fragment frag = new ListContentFragment();
                        Bundle bundle = new Bundle();
                        item.getParams().setMenuId("vodlist");
                        bundle.putSerializable("INTENT_KEY_PARAM", item.getParams());
                        bundle.putString("INTENT_KEY_MENU_ID", menuId);
                        bundle.putString("page", mBasePage);
                        bundle.putString("pagetTitle", mPageTitle);
                        bundle.putString("tabTitle", item.getTitle());
                        frag.setArguments(bundle);
                        fragments1.add(frag);
                        titles.add(item.getTitle());
                    } else {
                        item.getParams().setMenuId(menuId);
                        Fragment frag = new GridContentFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("INTENT_KEY_PARAM", item.getParams());
                        bundle.putString("INTENT_KEY_MENU_ID", menuId);
                        bundle.putString("page", mBasePage);
                        bundle.putString("pagetTitle", mPageTitle);
                        bundle.putString("tabTitle", item.getTitle());
                        frag.setArguments(bundle);
                        fragments1.add(frag);
                        titles.add(item.getTitle());
                    }
                } else if (flavor.equals("postListContent")) {
                    // 带帖子列表
                    Fragment frag = new PostListContentFragment();
                    Bundle bundle = new Bundle();
                    item.getParams().setMenuId(menuId);
                    bundle.putSerializable("INTENT_KEY_PARAM", item.getParams());
                    bundle.putString("INTENT_KEY_MENU_ID", menuId);
                    // Post list pages are created with posting enabled, unlike the other page
                    // kinds.
                    bundle.putBoolean("FRAGMENT_KEY_POST_ENABLE", true);
                    bundle.putString("page", mBasePage);
                    bundle.putString("pagetTitle", mPageTitle);
                    bundle.putString("tabTitle", item.getTitle());
                    frag.setArguments(bundle);
                    fragments1.add(frag);
                    titles.add(item.getTitle());
                } else if (flavor.equals("routeContent")) {
                    // 直播轨迹
                    Fragment frag = new RouteContentFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("INTENT_KEY_PARAM", item.getParams());
                    bundle.putString("INTENT_KEY_MENU_ID", menuId);
                    frag.setArguments(bundle);
                    fragments1.add(frag);
                    titles.add(item.getTitle());
                } else if (flavor.equals("lineContent")) {
                    Fragment frag = new LineContentFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("INTENT_KEY_PARAM", item.getParams());
                    bundle.putString("INTENT_KEY_MENU_ID", menuId);
                    frag.setArguments(bundle);
                    fragments1.add(frag);
                    titles.add(item.getTitle());
                } else if (flavor.equals("travelContent")) {
                    // 旅游
                    Fragment frag = new TripCotentFragment();
                    // Travel pages are created without arguments.
                    fragments1.add(frag);
                    titles.add(item.getTitle());
                } else if (flavor.equals("filterGridContent")) {
                    // 表格类型
                    Fragment frag = new FilterGirdContentFragment();
                    Bundle bundle = new Bundle();
                    // As with list pages, the video menu keeps the item's own menu id in the
                    // params.
                    if (!menuId.equals("video")) {
                        item.getParams().setMenuId(menuId);
                    }
                    bundle.putSerializable("INTENT_KEY_PARAM", item.getParams());
                    bundle.putString("INTENT_KEY_MENU_ID", menuId);
                    frag.setArguments(bundle);
                    fragments1.add(frag);
                    titles.add(item.getTitle());
                } else {
                    MyLog.d("flavor=" + flavor + " is not match...");
                }
            }
            // Adds the item only when this pass added a title, so mPageItems stays aligned with
            // the pages. Example: for items A, an unknown flavor, and C, the page items are A and
            // C.
            if (titles.size() > pageItems.size()) {
                pageItems.add(item);
            }
        }
        // Replaced with a new list rather than cleared, because nothing else keeps a reference to
        // the old one.
        mPageItems = pageItems;

        mPageFragments.clear();
        mPageFragments.addAll(fragments1);

        mPageTitles.clear();
        mPageTitles.addAll(titles);

        mPageAdapter.notifyDataSetChanged();
        mTabLayout.notifyDataSetChanged();
        // This selects the first page whose item is flagged as default, or tab 0 if none is flagged.
        mTabLayout.setCurrentTab(getDefaultCategory(pageItems.toArray(new CategoryItem[0])));

        // Recomputed now that mPageItems and the selected tab match the new pages; dealCategory
        // has already set mCurCategory, so the page-dependent branches run.
        controlActionBarIconShow();

        // Removes fragments from an earlier snapshot only after the new pages are installed.
        destroyDirtyFrags();

    }

    /**
     * Only the first item is used. Its flavor must be filterListContent to give a page; an empty
     * or other flavor shows no data, and a null or empty array does nothing.
     */
    private void initFilterCategoryData(CategoryItem[] items) {
        if (null != items && items.length > 0) {
            CategoryItem item = items[0];
            String menuId = mCurMenuId;
            String flavor = item.getParams().getFlavor();
            if (TextUtils.isEmpty(flavor)) {
                updateMainViewShow(NO_DATA);
            } else {
                if (flavor.equals("filterListContent")) {
                    Fragment frag = new FilterListContentFragment();
                    Bundle bundle = new Bundle();
                    item.getParams().setMenuId(menuId);
                    bundle.putSerializable("INTENT_KEY_PARAM", item.getParams());
                    bundle.putString("INTENT_KEY_MENU_ID", menuId);
                    frag.setArguments(bundle);
                    addFragmentToContainer(frag);
                    updateMainViewShow(FILTER_VIEW);
                } else {
                    updateMainViewShow(NO_DATA);
                }
            }
        }
    }

    /**
     * Replaces the pages with one fragment and clears the titles; the tab strip is not notified
     * because the single and filter modes hide it.
     */
    private void addFragmentToContainer(Fragment fragment) {
        List<Fragment> list = new ArrayList<Fragment>();
        list.add(fragment);
        mPageFragments.clear();
        mPageFragments.addAll(list);
        mPageTitles.clear();
        mPageAdapter.notifyDataSetChanged();
    }

    /**
     * True for 4 seconds after a back press that only showed the exit toast; a second press in
     * that window leaves the screen.
     */
    private boolean backKeyClickedOnce = false;

    /**
     * Each first press starts one background thread, which sleeps 4000 ms and then clears the
     * flag; an interrupt skips the rest of the sleep but still clears it.
     */
    private void resetBackKeyClickFlag() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(4000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                backKeyClickedOnce = false;
            }
        }).start();
    }


    /**
     * Back is first offered to filter list and post list fragments, and if either consumes it the
     * event is handled. After that, when Constants.APP_TYPE equals 3 every menu needs two presses
     * to leave; otherwise only the "home" menu does. ret starts true, so a press that only shows
     * the toast also consumes the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // 优先处理Fragment的当前状态
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                // With no fragment list, back gets the default handling straight away.
                if (null == fragments) {
                    ret = super.onKeyDown(keyCode, event);
                    break;
                } else {
                    for (Fragment fragment : fragments) {
                        if (null != fragment) {
                            if (fragment instanceof FilterListContentFragment) {
                                FilterListContentFragment frag = (FilterListContentFragment) fragment;
                                // A fragment that handled back internally, for example by closing
                                // its own panel, ends the handling here.
                                if (frag.onBackKeyDown()) {
                                    return ret;
                                }
                            }

                            if(fragment instanceof PostListContentFragment){
                                PostListContentFragment frag = (PostListContentFragment) fragment;
                                if(frag.onBackKeyDown()){
                                    return ret;
                                }
                            }
                        }
                    }
                }

                // 第二步：无菜单ID时直接退出
                if (mCurMenuId == null) {
                    // 退出Activity
                    ret = super.onKeyDown(keyCode, event);
                    break;
                }

                // 第三步：需要再按一次才退出
                if (Constants.APP_TYPE == 3) {
                    if (backKeyClickedOnce) {
                        // 退出Activity
                        ret = super.onKeyDown(keyCode, event);
                        break;
                    } else {
                        // The first press shows the exit hint and starts the 4 second reset.
                        backKeyClickedOnce = true;
                        ToastUtil.showToast(this, R.string.click_to_exit, R.drawable.ic_toast_happy);

                        resetBackKeyClickFlag();
                    }
                } else {
                    if (mCurMenuId.equals("home")) {
                        if (backKeyClickedOnce) {
                            // 退出Activity
                            ret = super.onKeyDown(keyCode, event);
                            break;
                        } else {
                            backKeyClickedOnce = true;
                            ToastUtil.showToast(this, R.string.click_to_exit, R.drawable.ic_toast_happy);

                            resetBackKeyClickFlag();
                        }
                    } else {
                        // Menus other than "home" close on the first press.
                        ret = super.onKeyDown(keyCode, event);
                        break;
                    }
                }

                // Reached only after showing the toast; ret is still true, so the activity stays
                // open.
                break;
            }
            default:
                ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Returns the index of the first non-null item marked as default, or 0 when none is, and -1
     * for a null array. Example: items A, B (default), C (default) give 1.
     */
    private int getDefaultCategory(CategoryItem[] items) {
        if (items == null) {
            return -1;
        }

        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].isDefault()) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Sets the container's visibility and the loading view's status for a mode. Only the single,
     * slide and filter modes show the container, and only those set the tab strip: it is visible
     * for slide and hidden for single and filter. Unknown modes change nothing.
     */
    private void updateMainViewShow(int mode) {
        switch (mode) {
            case NO_DATA: {
                // 无数据显示
                mContainerViewPage.setVisibility(View.GONE);
                // The loading view switches to its no-data display while the pages are hidden.
                mLoadingView.setStatus(LoadingView.STATUS_NODATA);
                break;
            }

            case SINGAL_VIEW: {
                // 单View显示
                mContainerViewPage.setVisibility(View.VISIBLE);
                mTabLayout.setVisibility(View.GONE);
                // The loading view is told to show nothing, so the page content is visible.
                mLoadingView.setStatus(LoadingView.STATUS_NULL);
                break;
            }

            case SLIDE_VIEW: {
                // Slide显示
                mContainerViewPage.setVisibility(View.VISIBLE);
                mTabLayout.setVisibility(View.VISIBLE);
                mLoadingView.setStatus(LoadingView.STATUS_NULL);
                break;
            }

            case FILTER_VIEW: {
                // Filter显示
                mContainerViewPage.setVisibility(View.VISIBLE);
                mTabLayout.setVisibility(View.GONE);
                mLoadingView.setStatus(LoadingView.STATUS_NULL);
                break;
            }

            case NULL_VIEW: {
                mContainerViewPage.setVisibility(View.GONE);
                mLoadingView.setStatus(LoadingView.STATUS_NULL);
                break;
            }

            case LOADING_VIEW: {
                mContainerViewPage.setVisibility(View.GONE);
                mLoadingView.setStatus(LoadingView.STATUS_LOADING);
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLog.d("onActivityResult .. requestCode=" + requestCode);
        switch (requestCode) {
            case 10: {

                // A successful result must carry extras with a "result" string, since data and its
                // extras are read without checks; that string is forwarded to
                // ScanningResultActivity.
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(this, ScanningResultActivity.class);
                    intent.putExtra("result", data.getExtras().getString("result"));
                    startActivity(intent);
                }
                break;
            }

            // Request 9 is used by each publishing screen started here; after a successful post,
            // every post list page reloads, and the current page also reloads if it is a plain
            // list.
            case 9: {
                if (resultCode == RESULT_OK) {
                    for (Fragment frag : mPageFragments) {
                        if (frag instanceof PostListContentFragment) {
                            PostListContentFragment fragment = (PostListContentFragment) frag;
                            fragment.forceUpdateAll();
                        }
                    }

                    // The pager's current index selects the fragment, which relies on
                    // mPageFragments being in pager order.
                    Fragment frag = mPageFragments.get(mPage.getCurrentItem());
                    if (frag instanceof ListContentFragment) {
                        ListContentFragment fragment = (ListContentFragment) frag;
                        fragment.forceUpdateAll();
                    }
                }

                break;
            }

            case 12:{
                // Returning with this code clears the stop flag directly, so category replies are
                // applied again before onStart runs.
                mActivityStopFlag = false;

                break;
            }

            default:
                break;
        }
    }

    /**
     * Reports true from construction until onCreate clears the flag, and again from onDestroy on.
     */
    @Override
    public boolean isActivityDestroyed() {
        return mActivityDestroyFlag;
    }

    // 发表
    private void post() {
        // Fetches the current menu's category again, without showing the loading view, to get the
        // list of types that can be published. A failed request shows nothing.
        DataProviderCategory.getInstance().getCategory(mQueue, new DataProviderListener<Category>() {
            @Override
            public void onGetStarted() {
            }

            @Override
            public void onGetCompleted(GetDataResult result, Category cate) {
                if (result.isSuccess()) {
                    if (mCurMenuId.equals("localcity")) {
                        postLocalCity(cate);
                    }  else if (mCurMenuId.equals("reporter")){
                        postMoments(cate);
                    }
                }
            }
        }, mCurMenuTargetView);
    }

    /**
     * Offers every category item except the first as a post type. Example: items All, News and
     * Photos give News and Photos; pager page 2 preselects index 1, and page 0 preselects index 0,
     * because page 0 has no type of its own.
     */
    private void postMoments(Category cate) {
        String[] data = null;
        String[] ids = null;
        Intent intent = new Intent(this, PublishedActivity.class);
        intent.putExtra("INTENT_KEY_POST_TYPE", 0);
        if (cate != null && cate.getContent() != null && cate.getContent().getItems() != null) {
            int size = cate.getContent().getItems().length;
            CategoryItem[] items = cate.getContent().getItems();
            // With only one item there is no type to offer, so the sad toast is shown instead of
            // opening the publish screen.
            if (size > 1) {
                data = new String[size - 1];
                ids = new String[size - 1];
                for (int i = 0; i < size - 1; i++) {
                    data[i] = items[i + 1].getTitle();
                    ids[i] = items[i + 1].getParams().getId();
                }
            }
        }

        if (data != null && data.length > 0) {
            intent.putExtra("INTENT_KEY_MENU_ID", mCurMenuId);
            intent.putExtra("INTENT_KEY_PARAM", data);
            intent.putExtra("INTENT_KEY_PARAM_2", ids);
            intent.putExtra("INTENT_KEY_POS", mPage.getCurrentItem() == 0 ? 0 : mPage.getCurrentItem() - 1);
            // Request code 9 makes onActivityResult refresh the lists after a successful post.
            startActivityForResult(intent, 9);
        } else {
            ToastUtil.showToast(this, R.string.sub_main_not_find_type, R.drawable.ic_toast_sad);
        }
    }

    private void postLocalCity(Category cate) {
    }



    private void postPaike() {
        // Post type 3 is the paike post; request code 9 refreshes the lists on success.
        Intent intent = new Intent(this, PublishPaikeActivity.class);
        intent.putExtra("INTENT_KEY_POST_TYPE", 3);
        // The paike screen hides the type row, so it gets the menu and no types to pick from.
        intent.putExtra("INTENT_KEY_MENU_ID", mCurMenuId);
        intent.putExtra("INTENT_KEY_PARAM", new String[0]);
        startActivityForResult(intent, 9);
    }

    private void postQuestion() {
        // The types come from the shared HfCategoryData instance rather than from a fresh request;
        // with no content or no titles, the click does nothing.
        if (HfCategoryData.getInstance().getContent() != null) {
            String[] data = HfCategoryData.getInstance().getTitleData();
            String[] ids = HfCategoryData.getInstance().getIds();
            if (data != null && data.length > 0) {
                Intent intent = new Intent(this, PublishedHelpActivity.class);
                intent.putExtra("INTENT_KEY_PARAM", data);
                intent.putExtra("INTENT_KEY_PARAM_2", ids);
                // The question screen always starts with its first type selected and uses post
                // type 4.
                intent.putExtra("INTENT_KEY_POS", 0);
                intent.putExtra("INTENT_KEY_POST_TYPE", 4);
                startActivityForResult(intent, 9);
            }
        }
    }
}
