/*
 * Runs a content search screen: the keyword from the text field, plus a content-type filter and a
 * date-range filter, is sent through the inherited mAPI to fetch one page of results at a time. A
 * fresh search uses page "0", and mListener replaces the list with the results. Reaching the last
 * visible item calls mListenerMore with the page number stored from the previous response, and it
 * appends the results. After each response, updateFooterView shows or hides the loading footer
 * according to the server's next-page flag. Tapping an item records an event through BuryUtils and
 * opens a detail screen chosen by the item's target type.
 */
package com.welravio.app.shitai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.diagram.SummaryImageActivity;
import com.welravio.app.shitai.activity.news.SummaryNewsActivity1;
import com.welravio.app.shitai.activity.polling.PollingSummaryActivity;
import com.welravio.app.shitai.activity.special.SpecialSummaryActivity;
import com.welravio.app.shitai.activity.video.VodMultiSummaryActivity;
import com.welravio.app.shitai.activity.video.VodSingleSummaryActivity;
import com.welravio.app.shitai.adapter.MyListAdapter;
import com.welravio.app.shitai.base.BaseConfigActivity;
import com.welravio.app.shitai.bean.ProviderResult;
import com.welravio.app.shitai.bean.content.Content;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.bean.content.ContentTargetView;
import com.welravio.app.shitai.common.UiUtil;
import com.welravio.app.shitai.request.GetJsonListener;
import com.welravio.app.shitai.ui.ContentItemSearch;
import com.welravio.app.shitai.utils.BuryUtils;
import com.welravio.app.shitai.widget.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchAllActivity extends BaseConfigActivity implements RadioGroup.OnCheckedChangeListener {

    private EditText mEtSearch;
    private RadioGroup mRgDate;
    private PullToRefreshListView mLvPtr;
    private TextView tvFilter;
    private View mFooterView;
    /**
     * Type filter sent to the search call; onCheckedChanged sets it to one of "all", "article",
     * "diagram" or "video".
     */
    private String searchType = "all";
    /**
     * Date filter sent to the search call: "all", or a day offset such as "0" for today or "-7"
     * for the last seven days.
     */
    private String searchDate = "all";
    /**
     * Trimmed keyword captured by getSearchData; load-more requests reuse it, so text typed since
     * the last search does not affect later pages.
     */
    private String keyword = "-";
    /**
     * Tracks whether mFooterView is attached to the list, so updateFooterView never adds it twice
     * or removes it when it is absent.
     */
    private boolean footViewAddedFlag = false;
    private ListView mRefreshableView;
    private String mPageTitle = "搜索";
    private String mBasePage;
    private LoadingView loadingView;
    private ArrayList<ContentItem> mList;
    private MyListAdapter mListAdapter;
    /**
     * Page number for the next request: "0" for a fresh search, otherwise the server's current
     * page plus one.
     */
    private String curPage = "0";
    /**
     * Copied from each response; the last-item listener loads more only while it is true.
     */
    private boolean isNextPage = false;
    /**
     * Guards against overlapping load-more requests; it is set before the request and cleared in
     * both mListenerMore callbacks.
     */
    private boolean isLoadingMore = false;

    /**
     * The page string becomes mBasePage, which is passed to analytics and to every detail screen
     * as the originating page.
     */
    public static void startActivity(Context context, String page){
        Intent intent = new Intent(context, SearchAllActivity.class);
        intent.putExtra("page", page);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_all, true);
        mBasePage = getIntent().getStringExtra("page");
        mList = new ArrayList<>();
        initView();
        // Runs an initial search at once; the keyword is empty at this point, so results depend
        // only on the default "all" filters.
        getSearchData();
    }

    private void initView() {
        mEtSearch = (EditText) findViewById(R.id.et_search);
        // Any editor action, not only the search key, starts a fresh search; returning true
        // consumes the event.
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                getSearchData();
                return true;
            }
        });
        findViewById(R.id.iv_search).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvFilter = (TextView) findViewById(R.id.tv_filter);
        tvFilter.setOnClickListener(this);
        RadioButton rbTypeAll = (RadioButton) findViewById(R.id.rb_type_all);
        // Both defaults are checked before the group listeners are attached, so these calls do not
        // trigger onCheckedChanged or an extra search.
        rbTypeAll.setChecked(true);
        RadioButton rbDateAll = (RadioButton) findViewById(R.id.rb_date_all);
        rbDateAll.setChecked(true);
        RadioGroup mRgType = (RadioGroup) findViewById(R.id.rg_search_type);
        mRgType.setOnCheckedChangeListener(this);
        mRgDate = (RadioGroup) findViewById(R.id.rg_search_date);
        mRgDate.setOnCheckedChangeListener(this);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        mLvPtr = (PullToRefreshListView) findViewById(R.id.lv_ptr);
        initFooterView();
        mListAdapter = new MyListAdapter<ContentItem>(this, ContentItemSearch.class, mList);
        mLvPtr.setAdapter(mListAdapter);
        mLvPtr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer is a list row too, so taps on it are ignored.
                if (view != mFooterView) {
                    // Positions include the pull-to-refresh header rows; for example, with one
                    // header the first result is at position 1 and maps to mList index 0.
                    toSummaryActivity(mList.get(position - mRefreshableView.getHeaderViewsCount()));
                }
            }
        });
        mLvPtr.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Loads the next page only when the server reported one and no load-more request
                // is already in flight.
                if (isNextPage && !isLoadingMore) {
                    // 加载下一页
                    isLoadingMore = true;
                    getSearchMoreData();
                }
            }
        });

    }

    private void initFooterView() {
        mRefreshableView = mLvPtr.getRefreshableView();
        mFooterView = LayoutInflater.from(this).inflate(R.layout.view_footer_loading, null);
        // 刚开始Footer是添加上去的
        mRefreshableView.addFooterView(mFooterView);
        // The footer starts attached so a loading indicator shows under the first page;
        // updateFooterView removes it if there is no next page.
        footViewAddedFlag = true;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.iv_search:
                getSearchData();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_filter:
                // Selected means the date filter row is visible: a selected filter label hides the
                // row and an unselected one shows it, and then the selection is toggled.
                if (tvFilter.isSelected()) {
                    mRgDate.setVisibility(View.GONE);
                }else {
                    mRgDate.setVisibility(View.VISIBLE);
                }
                tvFilter.setSelected(!tvFilter.isSelected());
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Both radio groups share this listener; their button ids differ, so one switch updates
        // either searchType or searchDate.
        switch (i) {
            case R.id.rb_type_all:
                searchType = "all";
                break;
            case R.id.rb_type_news:
                searchType = "article";
                break;
            case R.id.rb_type_diagram:
                searchType = "diagram";
                break;
            case R.id.rb_type_video:
                searchType = "video";
                break;
            case R.id.rb_date_all:
                searchDate = "all";
                break;
            case R.id.rb_date_today:
                searchDate = "0";
                break;
            case R.id.rb_date_yesterday:
                searchDate = "-1";
                break;
            case R.id.rb_date_three:
                searchDate = "-3";
                break;
            case R.id.rb_date_seven:
                searchDate = "-7";
                break;
            case R.id.rb_date_thirty:
                searchDate = "-30";
                break;
        }
        // Any filter change starts a new search from page "0" with the current keyword.
        getSearchData();
    }
    /**
     * 全部
     * 文稿
     * 图集
     * 视频
     * 今天
     * 昨天
     * 3日内
     * 7日内
     * 30日内
     */
    public String getStrText(String str){
        // Maps a filter code to its display label for analytics and navigation: for example
        // "article" gives "文稿" and "-3" gives "3日内". A null or empty string gives "-", and any
        // other value gives null.
        if ("all".equals(str)) {
            return "全部";
        } else if ("article".equals(str)) {
            return "文稿";
        } else if ("diagram".equals(str)) {
            return "图集";
        } else if ("video".equals(str)) {
            return "视频";
        } else if ("0".equals(str)) {
            return "今天";
        } else if ("-1".equals(str)) {
            return "昨天";
        } else if ("-3".equals(str)) {
            return "3日内";
        } else if ("-7".equals(str)) {
            return "7日内";
        } else if ("-30".equals(str)) {
            return "30日内";
        } else if (TextUtils.isEmpty(str)){
            return "-";
        }
        return null;
    }
    /**
     * 首次加载数据
     */
    private void getSearchData() {
        // Hides the keyboard, resets paging to the first page and re-reads the keyword, so each
        // fresh search replaces the previous results.
        UiUtil.hideSoftInput(this);
        curPage = "0";
        keyword = mEtSearch.getText().toString().trim();
        mAPI.getSearchAllData(keyword, searchType, searchDate, curPage, mListener);
    }
    /**
     * 加载更多
     */
    private void getSearchMoreData(){
        // Uses the stored keyword, filters and curPage from the previous response, with the
        // listener that appends results rather than replacing them.
        mAPI.getSearchAllData(keyword, searchType, searchDate, curPage, mListenerMore);
    }
    /**
     * 首次加载的回调
     */
    GetJsonListener mListener = new GetJsonListener<Content>() {

        @Override
        public void onStart() {
            // Only the first-page listener shows the full loading state; load-more relies on the
            // list footer instead.
            loadingView.setStatus(LoadingView.STATUS_LOADING);
        }

        @Override
        public void onSuccess(Content content) {
            // A non-null response records a search event, with "-" placeholders when the keyword
            // is empty and otherwise the "type_date" labels and the keyword.
            if (content != null) {
                if (TextUtils.isEmpty(keyword)){
                    BuryUtils.buryPoint(SearchAllActivity.this, "新闻", mPageTitle, "-", "点击","-");
                }else {
                    BuryUtils.buryPoint(SearchAllActivity.this, "新闻", mPageTitle, getStrText(searchType)+"_"+getStrText(searchDate), "点击", keyword);
                }
                Log.d("flag--", "onSuccess(SearchAllActivity.java:262)-->>范围："+getStrText(searchType)+"_"+getStrText(searchDate));
                isNextPage = content.isNextPage();
                // For example, if the server reports current page 0, curPage becomes "1" for the
                // next load-more call.
                curPage = "" + (content.getCurrentPage() + 1);
                updateFooterView();
                // Only a non-empty item array replaces the list and clears the loading view; a
                // null response or missing or empty items falls through to the no-data state.
                if (content.getContent() != null && content.getContent().getItems() != null && content.getContent().getItems().length > 0) {
                    dealData(content.getContent().getItems());
                    loadingView.setStatus(LoadingView.STATUS_NULL);
                    return;
                }
            }
            loadingView.setStatus(LoadingView.STATUS_NODATA);
        }

        @Override
        public void onFailed(ProviderResult result) {
            // Statuses other than "no_data" and "net_error" leave the loading view unchanged.
            if (result.getStatus().equals("no_data")) {
                loadingView.setStatus(LoadingView.STATUS_NODATA);
            } else if ("net_error".equals(result.getStatus())) {
                loadingView.setStatus(LoadingView.STATUS_ERROR);
            }
        }

    };

    /**
     * 更多
     */
    GetJsonListener mListenerMore = new GetJsonListener<Content>() {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(Content content) {
            // Cleared first so the next scroll to the end can request again, whatever the response
            // holds.
            isLoadingMore = false;
            if (content != null) {
                if (TextUtils.isEmpty(keyword)){
                    BuryUtils.buryPoint(SearchAllActivity.this, "新闻", mPageTitle, "-", "点击","-");
                }else {
                    BuryUtils.buryPoint(SearchAllActivity.this, "新闻", mPageTitle, getStrText(searchType)+"_"+getStrText(searchDate), "点击", keyword);
                }
                isNextPage = content.isNextPage();
                curPage = "" + (content.getCurrentPage() + 1);
                updateFooterView();
                if (content.getContent() != null && content.getContent().getItems() != null && content.getContent().getItems().length > 0) {
                    // Appends to the current results; an empty page leaves the list as it is,
                    // though paging state and the footer are still updated.
                    mList.addAll(Arrays.asList(content.getContent().getItems()));
                    mListAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onFailed(ProviderResult result) {
            // A failed page only clears the in-flight flag; scrolling to the end again retries
            // with the same curPage.
            isLoadingMore = false;
        }

    };
    /**
     * Replaces the whole list in place so the adapter, which was built on mList, sees the new
     * contents.
     */
    private void dealData(ContentItem[] contentItems) {
        mList.clear();
        mList.addAll(Arrays.asList(contentItems));
        mListAdapter.notifyDataSetChanged();
    }
    public void updateFooterView() {
        // Attaches the footer only while more pages exist and detaches it otherwise; the flag
        // keeps repeated calls from changing anything.
        if (isNextPage) {
            if (!footViewAddedFlag && mFooterView != null) {
                mRefreshableView.addFooterView(mFooterView);
                footViewAddedFlag = true;
            }
        } else {
            if (footViewAddedFlag) {
                mRefreshableView.removeFooterView(mFooterView);
                footViewAddedFlag = false;
            }
        }
    }

    protected void toSummaryActivity(ContentItem contentItem) {
        // Navigation uses the target view's id, type and menu id; the item's own fields supply the
        // title, show type and thumbnail.
        ContentTargetView targetView = contentItem.getTargetView();
        String id = targetView.getId();
        String type = targetView.getType();
        String menuId = targetView.getMenuId();
        // Items with a null type are neither recorded nor opened.
        if (type != null){
            Log.d("flag--", "toSummaryActivity(SearchAllActivity.java:353)-->>搜索 类型"+type
                    +"\t 页面："+mBasePage+"\t 栏目："+mPageTitle+"\t 位置："+getStrText(searchType)+"_"+getStrText(searchDate)
                    +"\t 事件名称："+contentItem.getTitle());
            BuryUtils.buryPoint(this, mBasePage, mPageTitle, getStrText(searchType)+"_"+getStrText(searchDate), "点击", contentItem.getTitle());
            // Types are compared case-insensitively except "web", which must match exactly.
            if (type.equalsIgnoreCase("news")) {
                SummaryNewsActivity1.gotoSummaryNewsActivity(this, id, menuId, mBasePage, mPageTitle, getStrText(searchType)+"_"+getStrText(searchDate), false);
            } else if (type.equalsIgnoreCase("photo")) {
                SummaryImageActivity.gotoSummaryImageActivity(this, id, menuId, mBasePage, mPageTitle, getStrText(searchType)+"_"+getStrText(searchDate));
            } else if (type.equalsIgnoreCase("player")) {
                // Player items open the single-video screen for show type "video" and the
                // multi-video screen for "multiVideo"; other show types open nothing.
                if ("video".equals(contentItem.getShowType())) {
                    VodSingleSummaryActivity.goToVodSingleActivity(this, menuId, id, mBasePage, mPageTitle, getStrText(searchType)+"_"+getStrText(searchDate));
                } else if ("multiVideo".equals(contentItem.getShowType())) {
                    VodMultiSummaryActivity.goToVodMultiActivity(this, menuId, id, mBasePage, mPageTitle, getStrText(searchType)+"_"+getStrText(searchDate));
                }
            } else if (type.equals("web")) {
                // Passes the first thumbnail URL, if there is one.
                WebViewActivity.gotoWebActivity(this, contentItem.getFirstThumbUrl(),contentItem.getTitle() , targetView.getLinkUrl(), targetView.getId(), true, mBasePage, mPageTitle, getStrText(searchType)+"_"+getStrText(searchDate));
            } else if (type.equalsIgnoreCase("spotlight")) {
                // The spotlight screen receives no menu id and no filter-position string, unlike
                // the other destinations.
                SpecialSummaryActivity.gotoSpecialSummaryActivity(this, id, mBasePage, mPageTitle);
            } else if (type.equalsIgnoreCase("polling")) {
                PollingSummaryActivity.gotoPollingSummaryActivity(this, id, menuId, mBasePage, mPageTitle, getStrText(searchType)+"_"+getStrText(searchDate));
            }
        }
    }
}
