/*
 * Shows a tabbed pager of content pages for the "news" menu. onCreate makes the Volley queue and
 * the two page lists, onCreateView hands those lists to the pager adapter and links pager and tab
 * strip, and onActivityCreated asks the category provider for the menu's data. The response goes
 * through dealCategory, which picks the loading-view status; for "slide" content,
 * initSlideCategoryData builds one child fragment per recognised item flavor, refills the shared
 * lists and refreshes adapter and tabs.
 */
package com.welravio.app.shitai.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.flyco.tablayout.SlidingTabLayout;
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
import com.welravio.app.shitai.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class MainNewsFragment extends BaseFragment {

    /**
     * One Volley queue per fragment instance, created in onCreate and passed to the category
     * provider with each request.
     */
    private RequestQueue queue;
    private MyFragmentPagerAdatper pageAdapter;
    /**
     * These two list objects are given to the adapter in onCreateView, so they are only cleared
     * and refilled, never reassigned; entry i of pageFragments pairs with entry i of pageTitles.
     */
    private List<Fragment> pageFragments;
    private List<String> pageTitles;
    /**
     * Fixed to "news" here, so the "video" branches in initSlideCategoryData apply only if this
     * value is changed.
     */
    private String curMenuId="news";//菜单ID
    @Bind(R.id.tab_layout) SlidingTabLayout tabLayout;
    @Bind(R.id.pager) ViewPager pager;
    @Bind(R.id.loading_view) LoadingView loadingView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queue= Volley.newRequestQueue(getActivity());
        pageFragments=new ArrayList<>();
        pageTitles=new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_main_news,container,false);
        ButterKnife.bind(this, view);
        // The child fragment manager makes each page a nested child of this fragment.
        pageAdapter=new MyFragmentPagerAdatper(getChildFragmentManager(), pageFragments,pageTitles);
        pager.setAdapter(pageAdapter);
        // The tab strip takes its tabs from the pager's adapter, so the adapter is set first.
        tabLayout.setViewPager(pager);
        return view;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Describes what to fetch: a native target of flavor "category" whose params id is "news";
        // the provider receives it as the item argument.
        MenuTargetView tv=new MenuTargetView();
        Params params=new Params();
        params.setId("news");
        tv.setParams(params);
        tv.setType("native");
        tv.setFlavor("category");
        getCatorage(tv);
    }


    /**
     * 获取分类数据
     * @param item
     */
    private void getCatorage(MenuTargetView item) {
        // onGetStarted shows the spinner; onGetCompleted either hands the data to dealCategory or
        // shows the error state.
        DataProviderCategory.getInstance().getCategory(queue, new DataProviderListener<Category>() {
            @Override
            public void onGetStarted() {
                loadingView.setStatus(LoadingView.STATUS_LOADING);
            }

            @Override
            public void onGetCompleted(GetDataResult result, Category data) {
                // The reply can arrive after onDestroyView has nulled the bound views, so nothing
                // is touched once the view is gone.
                if (isViewDestroyed()) {
                    return;
                }
                if (result.isSuccess()) {
                    dealCategory(data);
                }else{
                    loadingView.setStatus(LoadingView.STATUS_ERROR);
                }
            }
        },item);
    }

    /**
     * Status mapping: null content gives NODATA; an empty type or an empty items array gives
     * ERROR; "slide" builds the pages and clears the status with STATUS_NULL; "filter" leaves the
     * status as it was; any other type gives NODATA.
     */
    private void dealCategory(Category cate){
        if (null==cate.getContent()) {
            loadingView.setStatus(LoadingView.STATUS_NODATA);
        }else{
            String type=cate.getContent().getType();
            if (TextUtils.isEmpty(type)) {
                loadingView.setStatus(LoadingView.STATUS_ERROR);
            }else{
                CategoryItem[] items=cate.getContent().getItems();
                if (items==null||items.length<=0) {
                    loadingView.setStatus(LoadingView.STATUS_ERROR);
                }else if(type.equals("slide")){
                    CategoryItem[] catItems=cate.getContent().getItems();
                    if(catItems==null){
                        loadingView.setStatus(LoadingView.STATUS_ERROR);
                    }
                     initSlideCategoryData(catItems);
                    // With exactly one page a tab strip adds nothing, so it is hidden; for example
                    // a single listContent item leaves one page and no tabs.
                    if (pageFragments.size()==1) {
                        tabLayout.setVisibility(View.GONE);
                        loadingView.setStatus(LoadingView.STATUS_NULL);
                    }else{
                        tabLayout.setVisibility(View.VISIBLE);
                        loadingView.setStatus(LoadingView.STATUS_NULL);
                    }
                }else if(type.equals("filter")){

                }else{
                    loadingView.setStatus(LoadingView.STATUS_NODATA);
                }

            }
        }

    }

    /**
     * slide json data(CategoryItem[] []items)
     * @param items
     */
    private void initSlideCategoryData(CategoryItem[] items){
        // Pages are built into local lists first and only copied into the shared lists after the
        // loop.
        String menuId=curMenuId;
        List<Fragment> fragments=new ArrayList<Fragment>();
        List<String> titles=new ArrayList<>();
        // Null items, items with a null flavor and items with an unmatched flavor are skipped, so
        // the page count can be lower than items.length.
        for(CategoryItem item:items){
            if (null==item) {
                continue;
            }
            String flavor=item.getParams().getFlavor();
            if (null==flavor) {
                continue;
            }

            if(flavor.equals("listContent")){//flavor=listContent
                Fragment frag=new ListContentFragment();
                Bundle bundle=new Bundle();
                // For "video" a list page uses its own params id as menu id; otherwise it gets the
                // fragment's menu id, so with "news" params.menuId becomes "news".
                if (menuId.equals("video")) {
                    item.getParams().setMenuId(item.getParams().getId());
                }else{
                    item.getParams().setMenuId(menuId);//params add menuId
                }

                // The params object goes in as a Serializable after setMenuId, so the menu id set
                // above travels with it.
                bundle.putSerializable("INTENT_KEY_PARAM", item.getParams());
                bundle.putString("INTENT_KEY_MENU_ID",menuId);
                frag.setArguments(bundle);
                fragments.add(frag);
                titles.add(item.getTitle());

            }else if(flavor.equals("gridContent")){//flavor=gridContent
                item.getParams().setMenuId(menuId);//params add menuId
                Fragment frag=new GridContentFragment();
                Bundle bundle=new Bundle();
                bundle.putSerializable("INTENT_KEY_PARAM", item.getParams());
                bundle.putString("INTENT_KEY_MENU_ID",menuId);
                frag.setArguments(bundle);
                fragments.add(frag);
                titles.add(item.getTitle());
            }else if(flavor.equals("postListContent")){//flavor=postListContent
                Fragment frag=new PostListContentFragment();
                Bundle bundle=new Bundle();
                item.getParams().setMenuId(menuId);
                bundle.putSerializable("INTENT_KEY_PARAM", item.getParams());
                bundle.putString("INTENT_KEY_MENU_ID",menuId);
                // Only the post list page gets this flag set to true.
                bundle.putBoolean("FRAGMENT_KEY_POST_ENABLE", true);
                frag.setArguments(bundle);
                fragments.add(frag);
                titles.add(item.getTitle());
            }else if(flavor.equals("routeContent")){//flavor=routeContent
                // Route and line pages do not call setMenuId, so their params keep whatever menu
                // id they arrived with.
                Fragment frag=new RouteContentFragment();
                Bundle bundle=new Bundle();
                bundle.putSerializable("INTENT_KEY_PARAM", item.getParams());
                bundle.putString("INTENT_KEY_MENU_ID",menuId);
                frag.setArguments(bundle);
                fragments.add(frag);
                titles.add(item.getTitle());
            }else if(flavor.equals("lineContent")){//flavor=lineContent
                Fragment frag=new LineContentFragment();
                Bundle bundle=new Bundle();
                bundle.putSerializable("INTENT_KEY_PARAM", item.getParams());
                bundle.putString("INTENT_KEY_MENU_ID",menuId);
                frag.setArguments(bundle);
                fragments.add(frag);
                titles.add(item.getTitle());
            }else if(flavor.equals("travelContent")){//flavor=travelContent
                // The travel page is created without any arguments.
                Fragment frag=new TripCotentFragment();
                fragments.add(frag);
                titles.add(item.getTitle());
            }else if(flavor.equals("filterGridContent")){//flavor=filterGridContent
                Fragment frag=new FilterGirdContentFragment();
                Bundle bundle=new Bundle();
                // Unlike the list branch, a "video" menu here leaves the params' menu id as it was
                // instead of using the item id.
                if (!menuId.equals("video")) {
                    item.getParams().setMenuId(menuId);//params add menuId
                }
                bundle.putSerializable("INTENT_KEY_PARAM", item.getParams());
                bundle.putString("INTENT_KEY_MENU_ID",menuId);
                frag.setArguments(bundle);
                fragments.add(frag);
                titles.add(item.getTitle());
            }else{
                MyLog.d("flavor="+flavor+" is not match...");
            }
        }
        // Contents are replaced in place because the adapter holds these same list objects; the
        // adapter is notified before the tab strip so the tabs rebuild from the new page count,
        // then the first tab is selected.
        this.pageFragments.clear();
        this.pageFragments.addAll(fragments);
        this.pageTitles.clear();
        this.pageTitles.addAll(titles);
        pageAdapter.notifyDataSetChanged();
        tabLayout.notifyDataSetChanged();
        tabLayout.setCurrentTab(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views; late data callbacks are guarded by isViewDestroyed.
        ButterKnife.unbind(this);
    }




}
