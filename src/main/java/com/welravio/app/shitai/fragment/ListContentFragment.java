/*
 * Loads one category's content as a paged list, with an optional image gallery on top, and opens a
 * detail screen when an item is tapped. The category comes from the serialized argument read in
 * onAttach. getAllData asks the shared DataProviderContent for page 0, and its listener passes the
 * result to dealGetAllData, which stores the page counters, fills the gallery and picks the list
 * row view from the first item's template id. getMoreData asks for the next page and appends it,
 * while isGetingMoreFlag, errorFlag and the page counters decide hasMoreData. Taps in the list and
 * the gallery both go through toSummaryActivity, which picks a screen by target type, and both log
 * a tracking point.
 */
package com.welravio.app.shitai.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.WebViewActivity;
import com.welravio.app.shitai.activity.diagram.SummaryImageActivity;
import com.welravio.app.shitai.activity.news.SummaryNewsActivity1;
import com.welravio.app.shitai.activity.polling.PollingSummaryActivity;
import com.welravio.app.shitai.activity.special.SpecialSummaryActivity;
import com.welravio.app.shitai.activity.video.VodMultiSummaryActivity;
import com.welravio.app.shitai.activity.video.VodSingleSummaryActivity;
import com.welravio.app.shitai.adapter.MyListAdapter;
import com.welravio.app.shitai.adapter.MyPageAdapter;
import com.welravio.app.shitai.base.BaseListContentFragment;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.category.CategoryTargetView;
import com.welravio.app.shitai.bean.content.Content;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.bean.content.ContentTargetView;
import com.welravio.app.shitai.model.DataProviderContent;
import com.welravio.app.shitai.model.DataProviderListener;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.ui.ContentItemImageAndTextView10;
import com.welravio.app.shitai.ui.ContentItemImageAndTextView11;
import com.welravio.app.shitai.ui.ContentItemImageAndTextView4;
import com.welravio.app.shitai.ui.ContentItemImageAndTextView9;
import com.welravio.app.shitai.ui.ContentItemImageView;
import com.welravio.app.shitai.ui.ContentItemPaikeView;
import com.welravio.app.shitai.ui.ContentItemPolling;
import com.welravio.app.shitai.ui.ContentItemPostView;
import com.welravio.app.shitai.ui.ContentItemPostView2;
import com.welravio.app.shitai.ui.ContentItemSpecial;
import com.welravio.app.shitai.ui.ContentItemTextView;
import com.welravio.app.shitai.ui.ContentItemVod_1;
import com.welravio.app.shitai.ui.ContentItem_atlas_1;
import com.welravio.app.shitai.ui.ContentItem_news_1;
import com.welravio.app.shitai.ui.ContentItem_news_2;
import com.welravio.app.shitai.utils.BuryUtils;
import com.welravio.app.shitai.utils.ToastUtil;
import com.welravio.app.shitai.widget.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListContentFragment extends BaseListContentFragment<ContentItem> {

    /**
     * Both counters stay -1 until a response arrives, so hasMoreData gives -1 + 1 = 0 < -1, which
     * is false, before the first load.
     */
    protected int mTotalPage = -1;
    protected int mCurPage = -1;
    /**
     * While this is null, getAllData does nothing at all.
     */
    protected CategoryTargetView mParams = null;
    /**
     * True from the moment a load-more request is sent until its listener fires, so only one such
     * request is in flight.
     */
    protected boolean isGetingMoreFlag = false;
    /**
     * Once set, hasMoreData returns false until getAllData or a successful load-more clears it.
     */
    protected boolean errorFlag = false;
    private MyPageAdapter<ContentItem> mGalleryAdapter;
    private List<ContentItem> mGalleryItems;
    private Class<? extends BaseViewGroup<ContentItem>> mContentItemClass;
    protected String mMenuId;
    protected String mBasePage;
    protected String mTabTitle = "-";
    protected String mPageTitle = "-";
    protected List<ContentItem> mListItems;
    protected RequestQueue mQueue;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A missing key makes getString return null, which replaces the "-" defaults. Without a
        // bundle, every field keeps its initial value.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mParams = (CategoryTargetView) bundle.getSerializable("INTENT_KEY_PARAM");
            mMenuId = bundle.getString("INTENT_KEY_MENU_ID");
            mBasePage = bundle.getString("page");
            mPageTitle = bundle.getString("pagetTitle");
            mTabTitle = bundle.getString("tabTitle");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One Volley queue per fragment, shared by every request here and in subclasses. onDetach
        // cancels, stops and releases it.
        mQueue = Volley.newRequestQueue(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page 0 is the latest page loaded, so the footer is taken off and the shared flag is
        // cleared to record that it is gone.
        if (mParams != null && mCurPage == 0) {
            mActureListView.removeFooterView(mFooterView);
            footViewAddedFlag = false;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pending requests are cancelled before the queue is stopped and its reference dropped.
        mQueue.cancelAll();
        mQueue.stop();
        mQueue = null;
        mGalleryItems = null;
        mListItems = null;
        mMenuId = null;
        mParams = null;
        mGalleryAdapter = null;
        mContentItemClass = null;
    }

    @Override
    public void getAllData(boolean isRefleshByUser) {
        if (mParams != null) {
            // Cleared so that paging can resume after an earlier load-more failure.
            errorFlag = false;
            DataProviderContent contentInstance = getDataProvider();
            if (null != contentInstance)
                getDataProvider().getContent(mQueue, getAllListener(), mParams, 0, isRefleshByUser);
            else {
                Toast.makeText(getActivity(), "Data provider conent == null", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public DataProviderListener<Content> getAllListener() {
        DataProviderListener<Content> listener = new DataProviderListener<Content>() {
            @Override
            public void onGetStarted() {
                // The full-screen spinner appears only when no items are shown yet, so a refresh
                // keeps the current list visible.
                if (mListItems == null || mListItems.size() == 0)
                    setLoadingStatus(LoadingView.STATUS_LOADING);
            }

            @Override
            public void onGetCompleted(GetDataResult result, Content content) {

                // Returns before touching any view once the fragment's view is gone.
                if (isViewDestroyed()) return;

                // Ends the base class's loading state before the success or error status is shown.
                dataLoadingOver();
                if (result.isSuccess()) {
                    setLoadingStatus(LoadingView.STATUS_NULL);
                    dealGetAllData(content);
                } else {
                    setLoadingStatus(LoadingView.STATUS_ERROR);
                }
            }
        };
        return listener;
    }

    public DataProviderContent getDataProvider() {
        return DataProviderContent.getInstance();
    }

    public void dealGetAllData(Content content) {
        // A null response or a null inner content shows the no-data state, and the page counters
        // stay as they were.
        if (content != null && content.getContent() != null) {
            mTotalPage = content.getTotalPage();
            mCurPage = content.getCurrentPage();
            ContentItem[] galleryItems = content.getContent().getGalleryItems();
            // The gallery is turned on only for a non-empty gallery array. Otherwise it is turned
            // off and the old gallery adapter is left as it is.
            boolean enable = galleryItems != null && galleryItems.length > 0;
            setEnableGallery(enable);
            if (enable) {
                initGalleryData(galleryItems);
            }
            initListViewData(content.getContent().getItems());
            updateDataChanged();
            // If the current page is 0, the footer is removed, just as in onResume.
            if (mCurPage == 0) {
                mActureListView.removeFooterView(mFooterView);
                footViewAddedFlag = false;
            }
        } else {
            setLoadingStatus(LoadingView.STATUS_NODATA);
        }
    }

    /**
     * Copies the array into a new list held by the adapter and by the click handler.
     */
    private void initGalleryData(ContentItem[] galleryItems) {
        mGalleryItems = new ArrayList<>();
        mGalleryItems.addAll(Arrays.asList(galleryItems));
        mGalleryAdapter = new MyPageAdapter<>(getActivity(), ContentItemImageView.class, mGalleryItems, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click opens whichever page is showing when it happens, found through
                // getCurGalleryItemPos, not through the clicked view.
                int curItemPos = getCurGalleryItemPos();
                toSummaryActivity(mGalleryItems.get(curItemPos));
                BuryUtils.buryPoint(getActivity(), mBasePage, mPageTitle, mTabTitle, "点击", mGalleryItems.get(curItemPos).getTitle());
            }
        });
        setGalleryAdapter(mGalleryAdapter);
    }

    /**
     * Every row uses the view class chosen from the first item's template id, so a mixed list is
     * drawn with one template. An unknown template sets no adapter and leaves mListItems as it
     * was.
     */
    public void initListViewData(ContentItem[] items) {

        if (items != null && items.length > 0) {
            String viewType = items[0].getTemplateId();
            mContentItemClass = getViewClass(viewType);
            if (mContentItemClass != null) {
                // This list object goes straight to the adapter, so dealGetMoreData's appends show
                // up after updateDataChanged.
                mListItems = new ArrayList<>();
                mListItems.addAll(Arrays.asList(items));
                MyListAdapter<ContentItem> mListAdapter = new MyListAdapter<>(getActivity(), mContentItemClass, mListItems);
                setListViewAdapter(mListAdapter);
            }
        } else {
            setLoadingStatus(LoadingView.STATUS_NODATA);
        }
    }

    public List<ContentItem> getListItems() {
        return mListItems;
    }

    @Override
    public void getMoreData() {
        if (!isGetingMoreFlag) {
            isGetingMoreFlag = !isGetingMoreFlag;
            getDataProvider().getContent(mQueue, getMoreListener(), mParams, mCurPage + 1);
        }
    }

    public DataProviderListener<Content> getMoreListener() {
        DataProviderListener<Content> listener = new DataProviderListener<Content>() {
            @Override
            public void onGetStarted() {
            }

            @Override
            public void onGetCompleted(GetDataResult result, Content content) {
                // Cleared before the destroyed-view check, so a late reply can never block later
                // requests.
                isGetingMoreFlag = false;
                if (isViewDestroyed()) return;

                if (result.isSuccess()) {
                    errorFlag = false;
                    dealGetMoreData(content);
                } else {
                    // Setting errorFlag makes hasMoreData false, which stops automatic paging
                    // after a network error.
                    errorFlag = true;
                    ToastUtil.showToast(mActivity, R.string.net_error, R.drawable.ic_toast_sad);
                    updateDataChanged();
                }
            }
        };
        return listener;
    }

    /**
     * The counters are updated even when the inner content is null. Appending needs the mListItems
     * created by initListViewData.
     */
    protected void dealGetMoreData(Content content) {
        mTotalPage = content.getTotalPage();
        mCurPage = content.getCurrentPage();
        if (content.getContent() == null) {
            errorFlag = true;
            updateDataChanged();
        } else {
            ContentItem[] items = content.getContent().getItems();
            if (items != null) {
                mListItems.addAll(Arrays.asList(items));
            }
            updateDataChanged();
        }
    }

    @Override
    public boolean hasMoreData() {
        // With mTotalPage = 3, page 1 gives 2 < 3, which is true. Page 2 gives 3 < 3, which is
        // false.
        return !errorFlag && mCurPage + 1 < mTotalPage;
    }

    @Override
    public void dealOnListItemClick(int pos) {
        // pos indexes mListItems directly, with no header offset.
        ContentItem item = mListItems.get(pos);
        toSummaryActivity(item);
        BuryUtils.buryPoint(getActivity(), mBasePage, mPageTitle, mTabTitle, "点击", item.getTitle());
        Log.d("flag--", "dealOnListItemClick(ListContentFragment.java:304)-->>" + "页面：" + mBasePage + " 栏目：" + mPageTitle + " 位置：" + mTabTitle + " 名称：" + item.getTitle());
    }

    protected void toSummaryActivity(ContentItem contentItem) {
        ContentTargetView targetView = contentItem.getTargetView();
        // Nothing happens when the target, or its type, is missing or is not one of the types
        // below.
        if (targetView != null) {
            String id = targetView.getId();
            String type = targetView.getType();
            String menuId = targetView.getMenuId();
            if (type != null) {
                // Types are compared ignoring case. The news and polling screens get this
                // fragment's mMenuId, while the photo and player screens get the target's own menu
                // id.
                if (type.equalsIgnoreCase("news")) {
                    //跳转图文详情页
                    SummaryNewsActivity1.gotoSummaryNewsActivity(getActivity(), id, mMenuId, mBasePage, mPageTitle, mTabTitle, false);
                } else if (type.equalsIgnoreCase("photo")) {
                    SummaryImageActivity.gotoSummaryImageActivity(getActivity(), id, menuId, mBasePage, mPageTitle, mTabTitle);
                } else if (type.equalsIgnoreCase("player")) {
                    // The player type opens a screen only when the content type is exactly "video"
                    // or "multiVideo".
                    if ("video".equals(contentItem.getContentType())) {
                        VodSingleSummaryActivity.goToVodSingleActivity(getActivity(), menuId, id, mBasePage, mPageTitle, mTabTitle);
                    } else if ("multiVideo".equals(contentItem.getContentType())) {
                        VodMultiSummaryActivity.goToVodMultiActivity(getActivity(), menuId, id, mBasePage, mPageTitle, mTabTitle);
                    }
                } else if (type.equalsIgnoreCase("spotlight")) {
                    SpecialSummaryActivity.gotoSpecialSummaryActivity(getActivity(), id, mBasePage, mPageTitle);
                } else if (type.equalsIgnoreCase("polling")) {
                    PollingSummaryActivity.gotoPollingSummaryActivity(getActivity(), id, mMenuId, mBasePage, mPageTitle, mTabTitle);
                } else if (type.equalsIgnoreCase("web")) {
                    // Passes the first thumbnail, if there is one.
                    WebViewActivity.gotoWebActivity(getActivity(), contentItem.getFirstThumbUrl(), contentItem.getTitle(), targetView.getLinkUrl(), targetView.getId(), true, mBasePage, mPageTitle, mTabTitle);
                }
            }
        }
    }

    /**
     * Template ids are matched ignoring case. A null or unmatched id returns null, and then
     * initListViewData sets no adapter.
     */
    public Class<? extends BaseViewGroup<ContentItem>> getViewClass(String viewType) {
        Class<? extends BaseViewGroup<ContentItem>> clazz = null;
        if (viewType != null) {
            if (viewType.equalsIgnoreCase("app_news_1")) {
                clazz = ContentItem_news_1.class;
            } else if (viewType.equalsIgnoreCase("app_polling_1")) {
                clazz = ContentItem_news_2.class;
            } else if (viewType.equalsIgnoreCase("app_vod_1")) {
                clazz = ContentItemVod_1.class;
            } else if (viewType.equalsIgnoreCase("app_atlas_1")) {
                clazz = ContentItem_atlas_1.class;
            } else if (viewType.equalsIgnoreCase("spotlight")) {
                clazz = ContentItemSpecial.class;
            } else if (viewType.equalsIgnoreCase("app_polling")) {
                clazz = ContentItemPolling.class;
            } else if (viewType.equalsIgnoreCase("imageAndText_4")) {
                clazz = ContentItemImageAndTextView4.class;
            } else if (viewType.equalsIgnoreCase("imageAndText_9")) {
                clazz = ContentItemImageAndTextView9.class;
            } else if (viewType.equalsIgnoreCase("imageAndText_10")) {
                clazz = ContentItemImageAndTextView10.class;
            } else if (viewType.equalsIgnoreCase("imageAndText_11")) {
                clazz = ContentItemImageAndTextView11.class;
            } else if (viewType.equalsIgnoreCase("post")) {
                clazz = ContentItemPostView.class;
            } else if (viewType.equalsIgnoreCase("post_2")) {
                clazz = ContentItemPostView2.class;
            } else if (viewType.equalsIgnoreCase("paiker")) {
                clazz = ContentItemPaikeView.class;
            } else if (viewType.equalsIgnoreCase("text")) {
                clazz = ContentItemTextView.class;
            }
        }
        return clazz;
    }

}
