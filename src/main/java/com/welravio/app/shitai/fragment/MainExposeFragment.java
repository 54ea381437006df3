/*
 * Shows the expose section as a tabbed pager whose pages come from a category fetched over the
 * network. onCreate creates the Volley queue and the shared page and title lists, onCreateView
 * hands those same list objects to the pager adapter, and onActivityCreated requests the category.
 * The callback fills the lists in place through dealCategory and initSlideCategoryData, then
 * notifies the adapter and the tab strip. The stored category is reused later by postMoments to
 * build the type choices sent to PublishedActivity.
 */
package com.welravio.app.shitai.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.testpic.PublishedActivity;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.adapter.MyFragmentPagerAdatper;
import com.welravio.app.shitai.base.BaseFragment;
import com.welravio.app.shitai.bean.category.Category;
import com.welravio.app.shitai.bean.category.CategoryItem;
import com.welravio.app.shitai.bean.menu.MenuTargetView;
import com.welravio.app.shitai.bean.menu.Params;
import com.welravio.app.shitai.common.MyLog;
import com.welravio.app.shitai.model.DataProviderCategory;
import com.welravio.app.shitai.model.DataProviderListener;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.utils.BuryUtils;
import com.welravio.app.shitai.utils.StatusBarTools;
import com.welravio.app.shitai.utils.ToastUtil;
import com.welravio.app.shitai.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class MainExposeFragment extends BaseFragment {
    /**
     * Never reassigned here and always "expose", so the "video" branches below only apply if this
     * value changes; it is sent as the menu id to every page and to the publish screen.
     */
    private String curMenuId = "expose";


    @Bind(R.id.tab_layout)
    SlidingTabLayout tabLayout;
    @Bind(R.id.pager)
    ViewPager pager;
    @Bind(R.id.loading_view)
    LoadingView loadingView;
    @Bind(R.id.iv_publish)
    ImageView ivPublish;


    private RequestQueue queue;
    /**
     * These lists are the same objects the adapter holds, so they are updated with clear and
     * addAll and never reassigned; a new list would leave the adapter showing the old one.
     */
    private List<Fragment> pageFragments;
    private List<String> pageTitles;
    private MyFragmentPagerAdatper pageAdapter;
    /**
     * Latest fetched category, kept so post and the publish button can derive the type list from
     * it.
     */
    private Category mCategory;
    /**
     * Captured in onAttach; used as the Intent context and to start the publish activity.
     */
    private Activity mActivity;
    /**
     * Title of the last selected tab, set only by the tab listener, so it is null until the user
     * selects a tab; copied into post list page arguments when pages are built.
     */
    private String mTabTitle;

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        this.mActivity = act;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queue = Volley.newRequestQueue(getActivity());
        pageFragments = new ArrayList<>();
        pageTitles = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main_news, container, false);
        ButterKnife.bind(this, root);
        // Assumes the root of fragment_main_news is a LinearLayout; a black status bar view is
        // added to it.
        LinearLayout topLayout = (LinearLayout) root;
        StatusBarTools.addStatusView(getActivity(), topLayout, Color.BLACK);

        // The adapter starts with empty lists, and pages appear only after initSlideCategoryData
        // fills them and calls notifyDataSetChanged.
        pageAdapter = new MyFragmentPagerAdatper(getChildFragmentManager(), pageFragments, pageTitles);
        pager.setAdapter(pageAdapter);
        tabLayout.setViewPager(pager);
        //滑动的时候
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The position indexes pageTitles, which stays index-aligned with pageFragments
                // because both are filled in the same loop.
                mTabTitle = pageTitles.get(position);
                BuryUtils.buryPoint(getActivity(), "报料", "报料", mTabTitle, "点击", mTabTitle);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Recorded each time the fragment is shown again through show and hide, not when it is
            // hidden.
            BuryUtils.buryPoint(getActivity(), "底导航", "-", "-", "点击", "报料");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Describes the request: id "expose", type "native", flavor "category"; getCatorage passes
        // it to the category provider.
        MenuTargetView item = new MenuTargetView();
        Params param = new Params();
        param.setId("expose");
        item.setParams(param);
        item.setType("native");
        item.setFlavor("category");
        // 获取到数据
        getCatorage(item);
    }

    private void getCatorage(MenuTargetView item) {
        DataProviderCategory.getInstance().getCategory(queue, new DataProviderListener<Category>() {
            @Override
            public void onGetStarted() {
                // Runs before the response arrives, so the loading state stays until dealCategory
                // or the error branch replaces it.
                loadingView.setStatus(LoadingView.STATUS_LOADING);
            }

            @Override
            public void onGetCompleted(GetDataResult resullt, Category cate) {
                // The response can arrive after onDestroyView has nulled the bound views, so
                // nothing is touched once isViewDestroyed reports true.
                if (!isViewDestroyed()) {
                    if (resullt.isSuccess()) {
                        dealCategory(cate);
                    } else {
                        loadingView.setStatus(LoadingView.STATUS_ERROR);
                    }
                }
            }
        }, item);
    }


    private void dealCategory(Category cate) {
        // Stored before validation, so postMoments still sees the category and applies its own
        // null checks.
        mCategory = cate;
        // Decision order: null content gives no data; an empty type or no items gives an error;
        // "slide" builds pages; "filter" changes nothing and leaves the loading status; any other
        // type gives no data.
        if (cate.getContent() == null) {
            loadingView.setStatus(LoadingView.STATUS_NODATA);
            return;
        }
        String type = cate.getContent().getType();
        if (TextUtils.isEmpty(type)) {
            loadingView.setStatus(LoadingView.STATUS_ERROR);
            return;
        }
        CategoryItem[] catItems = cate.getContent().getItems();
        if (catItems == null || catItems.length <= 0) {
            loadingView.setStatus(LoadingView.STATUS_ERROR);
            return;
        }
        if (type.equals("slide")) {//滑动的
            catItems = cate.getContent().getItems();
            if (catItems == null) {
                loadingView.setStatus(LoadingView.STATUS_ERROR);
            }

            initSlideCategoryData(catItems);
            // Both branches set STATUS_NULL and differ only in tab strip visibility; zero built
            // pages also falls into the visible branch.
            if (pageFragments.size() == 1) {
                tabLayout.setVisibility(View.GONE);
                loadingView.setStatus(LoadingView.STATUS_NULL);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
                loadingView.setStatus(LoadingView.STATUS_NULL);
            }

        } else if (!type.equals("filter")) {
            loadingView.setStatus(LoadingView.STATUS_NODATA);
        }

    }

    private void initSlideCategoryData(CategoryItem items[]) {
        Log.d("flag--", "initSlideCategoryData(MainExposeFragment.java:202)-->>mCurMenuId = " + curMenuId
                + " category items=" + items.length + " fragments=null");
        // Pages and titles are collected in temporary lists first, so the shared lists are swapped
        // in one step after the loop.
        List<Fragment> tmpPageFragments = new ArrayList<>();

        List<String> titles = new ArrayList<>();
        for (CategoryItem item : items) {
            // Null items and items without a flavor are skipped, and unknown flavors are logged
            // and skipped, so each added page gets exactly one title.
            if (item == null) continue;
            String flaver = item.getParams().getFlavor();
            if (flaver == null) continue;
            if (flaver.equals("listContent")) {
                ListContentFragment listContentFragment = new ListContentFragment();
                Bundle b = new Bundle();

                // A list page's menu id is the item's own id only when the menu is "video",
                // otherwise curMenuId.
                if (curMenuId.equals("video")) {
                    item.getParams().setMenuId(item.getParams().getId());
                } else {
                    item.getParams().setMenuId(curMenuId);
                }

                // setMenuId changes the item's own params object before it is serialized into the
                // arguments.
                b.putSerializable("INTENT_KEY_PARAM", item.getParams());
                b.putString("INTENT_KEY_MENU_ID", curMenuId);
                listContentFragment.setArguments(b);

                tmpPageFragments.add(listContentFragment);
                titles.add(item.getTitle());

            } else if (flaver.equals("gridContent")) {

                item.getParams().setMenuId(curMenuId);

                GridContentFragment gridContentFragment = new GridContentFragment();
                Bundle b = new Bundle();
                b.putSerializable("INTENT_KEY_PARAM", item.getParams());
                b.putString("INTENT_KEY_MENU_ID", curMenuId);


                gridContentFragment.setArguments(b);
                tmpPageFragments.add(gridContentFragment);
                titles.add(item.getTitle());

            } else if (flaver.equals("postListContent")) {
                PostListContentFragment postListContentFragment = new PostListContentFragment();
                Bundle b = new Bundle();
                item.getParams().setMenuId(curMenuId);
                b.putSerializable("INTENT_KEY_PARAM", item.getParams());
                b.putString("INTENT_KEY_MENU_ID", curMenuId);
                // Post list pages also get posting enabled plus page labels; the "pagetTitle" key
                // is used as spelled, and its value is whatever mTabTitle holds while the pages
                // are built.
                b.putBoolean("FRAGMENT_KEY_POST_ENABLE", true);

                b.putString("page", "报料");
                b.putString("pagetTitle", mTabTitle);
                b.putString("tabTitle", "-");
                postListContentFragment.setArguments(b);

                tmpPageFragments.add(postListContentFragment);
                titles.add(item.getTitle());

            } else if (flaver.equals("routeContent")) {
                RouteContentFragment routeContentFragment = new RouteContentFragment();
                Bundle b = new Bundle();
                b.putSerializable("INTENT_KEY_PARAM", item.getParams());
                b.putString("INTENT_KEY_MENU_ID", curMenuId);
                routeContentFragment.setArguments(b);
                tmpPageFragments.add(routeContentFragment);
                titles.add(item.getTitle());

            } else if (flaver.equals("lineContent")) {
                LineContentFragment lineContentFragment = new LineContentFragment();
                Bundle b = new Bundle();
                b.putSerializable("INTENT_KEY_PARAM", item.getParams());
                b.putString("INTENT_KEY_MENU_ID", curMenuId);
                lineContentFragment.setArguments(b);
                tmpPageFragments.add(lineContentFragment);
                titles.add(item.getTitle());

            } else if (flaver.equals("travelContent")) {
                // Travel pages get no arguments, unlike every other flavor.
                TripCotentFragment tripCotentFragment = new TripCotentFragment();
                tmpPageFragments.add(tripCotentFragment);
                titles.add(item.getTitle());

            } else if (flaver.equals("filterGridContent")) {//筛选的

                FilterGirdContentFragment filterGirdContentFragment = new FilterGirdContentFragment();
                Bundle b = new Bundle();
                // A filter grid page keeps its item's own menu id when the menu is "video".
                if (!curMenuId.equals("video")) {
                    item.getParams().setMenuId(curMenuId);
                }
                b.putSerializable("INTENT_KEY_PARAM", item.getParams());
                b.putString("INTENT_KEY_MENU_ID", curMenuId);
                filterGirdContentFragment.setArguments(b);
                tmpPageFragments.add(filterGirdContentFragment);
                titles.add(item.getTitle());
            } else {
                MyLog.d("flavor=" + flaver + " is not match...");
            }
        }

        // Swap the contents, then notify the adapter and the tab strip separately so both pick up
        // the new titles, and select the first tab.
        pageFragments.clear();
        pageFragments.addAll(tmpPageFragments);
        pageTitles.clear();
        pageTitles.addAll(titles);
        pageAdapter.notifyDataSetChanged();
        tabLayout.notifyDataSetChanged();//更新ui！
        tabLayout.setCurrentTab(0);

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views; the isViewDestroyed check in the fetch callback keeps late
        // responses away from them.
        ButterKnife.unbind(this);
    }

    /**
     * Public entry that starts the publish flow the same way as the publish button, but without
     * the tracking call.
     */
    public void post() {
        postMoments(mCategory);
    }

    private void postMoments(Category cate) {
        Intent intent = new Intent(mActivity, PublishedActivity.class);
        intent.putExtra("INTENT_KEY_POST_TYPE", 0);
        String[] types = null;
        String[] ids = null;
        if (cate != null && cate.getContent() != null && cate.getContent().getItems() != null) {
            int size = cate.getContent().getItems().length;
            CategoryItem[] items = cate.getContent().getItems();
            // The first item is skipped. Example: items A, B, C give types [B title, C title] and
            // ids [B id, C id].
            if (size > 1) {//不读取第一项文章
                types = new String[size - 1];
                ids = new String[size - 1];
                for (int i = 0; i < size - 1; i++) {
                    types[i] = items[i + 1].getTitle();
                    ids[i] = items[i + 1].getParams().getId();
                }
            }
        }
        // With no category or fewer than two items, a toast is shown and the publish screen is not
        // opened.
        if (types == null || types.length <= 0) {
            ToastUtil.showToast(mActivity, R.string.sub_main_not_find_type, R.drawable.ic_toast_sad);
            return;
        }
        intent.putExtra("INTENT_KEY_MENU_ID", curMenuId);
        intent.putExtra("INTENT_KEY_PARAM", types);
        intent.putExtra("INTENT_KEY_PARAM_2", ids);
        // The page index is shifted by one because the first item has no entry: page 0 maps to 0,
        // page 2 maps to 1.
        int pos = pager.getCurrentItem() == 0 ? 0 : pager.getCurrentItem() - 1;
        intent.putExtra("INTENT_KEY_POS", pos);

        // Started from the host activity, so the result with request code 9 is delivered to the
        // activity's onActivityResult, not to this fragment.
        mActivity.startActivityForResult(intent, 9);
    }

    @OnClick(R.id.iv_publish)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_publish:
                postMoments(mCategory);
                BuryUtils.buryPoint(getActivity(), "报料", "报料", "", "写报料", "写报料");
                break;


            default:
                break;
        }

    }

    /**
     * Calls forceUpdateAll on each post list page currently held in pageFragments and leaves pages
     * of other types untouched.
     */
    public void updatePostListContent() {
        for (Fragment frag : pageFragments) {
            if (frag instanceof PostListContentFragment) {
                PostListContentFragment fragment = (PostListContentFragment) frag;
                fragment.forceUpdateAll();
            }
        }
    }
}
