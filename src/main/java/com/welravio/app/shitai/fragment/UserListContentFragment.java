/*
 * Loads a paged list of users for one category and shows them through a list adapter. getAllData
 * asks the user-content provider for page 0 on this fragment's own Volley queue; dealGetAllData
 * stores the page counters and builds a new adapter over a fresh list. getMoreData then asks for
 * the next page and appends it to that same list. The arguments read in onAttach go with every
 * request, and onDetach stops the queue and clears this state.
 */
package com.welravio.app.shitai.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.shitai.adapter.MyListAdapter;
import com.welravio.app.shitai.base.BaseListContentFragment;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.category.CategoryTargetView;
import com.welravio.app.shitai.bean.follow.FollowItem;
import com.welravio.app.shitai.bean.follow.User;
import com.welravio.app.shitai.bean.follow.UserList;
import com.welravio.app.shitai.common.MyLog;
import com.welravio.app.shitai.model.BaseDataProviderContent;
import com.welravio.app.shitai.model.DataProviderListener;
import com.welravio.app.shitai.model.DataProviderUserContent;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.ui.ContentItemUser;
import com.welravio.app.shitai.widget.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 默认用于加载列表
 */
public class UserListContentFragment extends
        BaseListContentFragment<User> {
    /**
     * Backing list shared with the adapter; dealGetMoreData appends to it in place and then calls
     * updateDataChanged. It stays null until a first non-empty page arrives.
     */
    private List<User> mListItems;
    private RequestQueue mQueue;
    private Class<? extends BaseViewGroup<User>> mContentItemClass;
    private MyListAdapter<User> mListAdapter;

    /**
     * Page counters copied from each response; both start at -1, so before any load hasMoreData
     * computes 0 < -1 and returns false.
     */
    private int mCurPage = -1;
    private int mTotalPage = -1;
    protected CategoryTargetView mParams = null;
    protected String mMenuId;
    private String personId;
    /**
     * Stops getMoreData from firing overlapping requests: it is set before the request and cleared
     * in that request's callback.
     */
    protected boolean isGetingMoreFlag = false; //是否已经正在加载更多数据了

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mParams = (CategoryTargetView) bundle
                    .getSerializable("INTENT_KEY_PARAM");

            mMenuId = bundle.getString("INTENT_KEY_MENU_ID");

            personId = getArguments()
                    .getString("INTENT_KEY_PERSON_ID");

            MyLog.d("onAttach  1111 " + mParams.getId());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyLog.d("onCreate  2222 " + mParams.getId() + " view=" + getView());

        mQueue = Volley.newRequestQueue(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();

        MyLog.d("onDetach  11-11-11 " + mParams.getId());

        // The guard flag is reset along with the queue, because the callback that normally clears
        // it may never run once pending requests are dropped.
        mQueue.cancelAll();
        isGetingMoreFlag = false;
        mQueue.stop();
        mQueue = null;

        mListItems = null;
        mMenuId = null;
        mParams = null;
    }

    @Override
    public void getAllData(boolean update) {
        // Without attach arguments there is nothing to query, so no request is sent and no loading
        // state is shown.
        if (mParams != null) {
            // Always requests page 0, forwarding the update flag and the person id taken from the
            // arguments.
            getDataProvider().getContent(mQueue, new DataProviderListener<UserList>() {

                @Override
                public void onGetStarted() {
                    // The loading indicator appears only while the list is empty, so a refresh
                    // does not cover rows already on screen.
                    if (mListItems == null || mListItems.size() == 0) {
                        setLoadingStatus(LoadingView.STATUS_LOADING);
                    }
                }

                @Override
                public void onGetCompleted(GetDataResult result, UserList data) {
                    // A response that arrives after the view is gone is dropped.
                    if (!isViewDestroyed()) {
                        dataLoadingOver();

                        if (result.isSuccess()) {
                            setLoadingStatus(LoadingView.STATUS_NULL);
                            dealGetAllData(data);
                        } else {
                            setLoadingStatus(LoadingView.STATUS_ERROR);
                        }
                    }
                }
            }, mParams, 0, update, personId);
        }
    }

    public BaseDataProviderContent<UserList> getDataProvider() {
        return DataProviderUserContent.getInstance();
    }

    public void dealGetAllData(UserList data) {

        // A null response or body shows the no-data state and leaves the page counters unchanged.
        if (data == null || data.getContent() == null) {
            setLoadingStatus(LoadingView.STATUS_NODATA);
            return;
        }

        // Example: a response with currentPage 0 and totalPage 3 lets hasMoreData return true
        // until the current page reaches 2.
        mTotalPage = data.getTotalPage();
        mCurPage = data.getCurrentPage();
        setEnableGallery(false);

        initListViewData(data.getContent().getItems());
    }

    private void initListViewData(User[] items) {
        // Every full load replaces the list and adapter rather than merging, and an empty item
        // array shows no-data.
        if (items != null && items.length != 0) {
            mContentItemClass = ContentItemUser.class;
            mListItems = new ArrayList<User>();
            // The items are copied into an ArrayList because Arrays.asList has a fixed size and
            // later pages are added with addAll.
            mListItems.addAll(Arrays.asList(items));
            mListAdapter = new MyListAdapter<User>(getActivity(),
                    mContentItemClass, mListItems);
            setListViewAdapter(mListAdapter);
        } else {
            setLoadingStatus(LoadingView.STATUS_NODATA);
        }
    }

    @Override
    public void getMoreData() {
        if (isGetingMoreFlag) {
            return;
        }
        isGetingMoreFlag = true;
        // The next page is one past the current one. Before any load mCurPage is -1, so this
        // requests page 0.
        int pageNum = mCurPage + 1;
        getDataProvider().getContent(mQueue,
                new DataProviderListener<UserList>() {
                    @Override
                    public void onGetStarted() {
                    }

                    @Override
                    public void onGetCompleted(GetDataResult result,
                                               UserList data) {
                        // The flag is cleared before the result is handled, so a failed or empty
                        // response still allows the next attempt.
                        isGetingMoreFlag = false;
                        dealGetMoreData(data);
                    }
                }, mParams, pageNum, false, personId);
    }

    private void dealGetMoreData(UserList data) {
        // A null response leaves the counters and the list unchanged.
        if (data == null) {
            return;
        }
        mTotalPage = data.getTotalPage();
        mCurPage = data.getCurrentPage();
        // The counters above are updated even when a page carries no items. This append requires
        // mListItems, which only a non-empty initial load creates.
        if (data.getContent() != null && data.getContent().getItems() != null) {
            mListItems.addAll(Arrays.asList(data.getContent().getItems()));
            updateDataChanged();
        }
    }

    @Override
    public boolean hasMoreData() {
        // Pages count from zero. Example: mCurPage 1 and mTotalPage 3 give 2 < 3, so more is
        // available; at mCurPage 2 this returns false.
        return (mCurPage + 1) < mTotalPage;
    }

    /**
     * Reads from the list the caller passes in, not from mListItems.
     */
    public String getId(int pos, List<FollowItem> list) {
        return list.get(pos).getId();
    }

    /**
     * Takes the menu id from the category target argument, not from mMenuId.
     */
    public String getMenuId() {
        return mParams.getMenuId();
    }
}
