/*
 * Shows a paged list of follow items for one target taken from the fragment arguments, loaded
 * through a data provider on a Volley queue that each fragment owns. getAllData asks for page 0,
 * and dealGetAllData and initListViewData then build a fresh list and adapter. getMoreData appends
 * the next page through getMoreListener and dealGetMoreData, and mCurPage and mTotalPage drive
 * hasMoreData. A long press on an item the logged-in user published opens a confirm dialog and
 * then a delete request, which removes the row if it succeeds. Report clicks coming from the
 * adapter open a reason dialog and send a report.
 */
package com.welravio.app.shitai.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.login.LoginActivity;
import com.welravio.app.shitai.adapter.MyFollowListAdapter;
import com.welravio.app.shitai.adapter.MyListAdapter;
import com.welravio.app.shitai.base.BaseListContentFragment;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.BaseBean;
import com.welravio.app.shitai.bean.ProviderResult;
import com.welravio.app.shitai.bean.category.CategoryTargetView;
import com.welravio.app.shitai.bean.follow.Follow;
import com.welravio.app.shitai.bean.follow.FollowItem;
import com.welravio.app.shitai.bean.follow.User;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.common.UiUtil;
import com.welravio.app.shitai.interfaces.OnFollowActionListener;
import com.welravio.app.shitai.model.BaseDataProviderContent;
import com.welravio.app.shitai.model.DataProviderFollowContent;
import com.welravio.app.shitai.model.DataProviderListener;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.request.GetJsonListener;
import com.welravio.app.shitai.ui.ContentItemText;
import com.welravio.app.shitai.ui.FollowItemView2;
import com.welravio.app.shitai.utils.ToastUtil;
import com.welravio.app.shitai.utils.UIUtils;
import com.welravio.app.shitai.widget.LoadingView;
import com.welravio.app.shitai.widget.dialog.CustomCommonDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 关注详情 页面
 */
public class FollowListContentFragment extends BaseListContentFragment<FollowItem> implements OnFollowActionListener {
    /**
     * Item view class handed to the adapter; set to FollowItemView2 in initListViewData before
     * setDataOver runs, so a subclass may replace it there before the adapter is built.
     */
    protected Class<? extends BaseViewGroup<FollowItem>> mContentItemClass;
    /**
     * Created in onCreate, then cancelled, stopped and set to null in onDetach, so every provider
     * and API request made here goes through it.
     */
    protected RequestQueue mQueue;
    /**
     * Both stay -1 until a response arrives, and hasMoreData compares them, so before the first
     * load it returns false (-1 + 1 < -1 is false).
     */
    protected int mCurPage = -1;
    protected int mTotalPage = -1;

    /**
     * Read from the arguments in onAttach; while it is null, getAllData sends nothing, and it also
     * supplies mSummaryId and getMenuId.
     */
    protected CategoryTargetView mParams = null;

    /**
     * This same list object is handed to the adapter, so each change made to it here is followed
     * by a notify or update call.
     */
    protected List<FollowItem> mListItems;
    protected MyListAdapter<FollowItem> mListAdapter;

    /**
     * Used as the menu for report requests, while delete requests take their menu from mParams
     * through getMenuId.
     */
    protected String mMenuId;
    /**
     * Guards getMoreData against a second request while one is in flight; cleared whenever a
     * response arrives, even after the view is destroyed, so a later view can load more.
     */
    protected boolean isGetingMoreFlag = false; //是否已经正在加载更多数据了

    /**
     * These "-" defaults are overwritten whenever arguments exist, and Bundle.getString returns
     * null for a missing key.
     */
    protected String mBasePage = "-";
    protected String mPageTitle = "-";
    protected String mTabTitle = "-";

    private String mSummaryId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getArguments();
        if (null != bundle) {
            mParams = (CategoryTargetView) bundle.getSerializable("INTENT_KEY_PARAM");
            mMenuId = bundle.getString("INTENT_KEY_MENU_ID");
            mBasePage = bundle.getString("page");
            mPageTitle = bundle.getString("pagetTitle");
            mTabTitle = bundle.getString("tabTitle");
            // The target's id is kept apart so that delete requests still have it.
            mSummaryId = mParams != null ? mParams.getId() : null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQueue = Volley.newRequestQueue(getActivity());
    }

    private Dialog mSendingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // One progress dialog per view, shown while a delete or report request runs.
        mSendingDialog = UiUtil.getProgressDialog(getActivity());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pending requests are cancelled before the queue stops, so their listeners should not
        // fire after detach.
        mQueue.cancelAll();
        mQueue.stop();
        mQueue = null;
        mListItems = null;
        mMenuId = null;
        mParams = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void getAllData(boolean isPull) {
        // A full load always asks for page 0; isPull is only passed through to the provider.
        if (mParams != null) {
            getDataProvider().getContent(mQueue,
                    new DataProviderListener<Follow>() {

                        @Override
                        public void onGetStarted() {
                            // Full-screen loading is shown only when nothing is listed yet, so a
                            // pull refresh keeps the current rows on screen.
                            if (mListItems == null || mListItems.size() == 0) {
                                // full screen loading
                                setLoadingStatus(LoadingView.STATUS_LOADING);
                            }
                        }

                        @Override
                        public void onGetCompleted(GetDataResult result, Follow data) {
                            // A response that arrives after the view is destroyed is ignored
                            // completely.
                            if (!isViewDestroyed()) {
                                dataLoadingOver();
                                if (result.isSuccess()) {
                                    // hide the status view
                                    setLoadingStatus(LoadingView.STATUS_NULL);
                                    dealGetAllData(data);
                                } else {
                                    // full screen network error
                                    setLoadingStatus(LoadingView.STATUS_ERROR);
                                }
                            }
                        }
                    }, mParams, 0, isPull);
        }
    }

    public BaseDataProviderContent<Follow> getDataProvider() {
        return DataProviderFollowContent.getInstance();
    }

    /**
     * Null data or null content shows the no-data state and leaves paging untouched; otherwise
     * paging is stored before the list is rebuilt.
     */
    public void dealGetAllData(Follow data) {
        if (data != null && data.getContent() != null) {
            mTotalPage = data.getTotalPage();
            mCurPage = data.getCurrentPage();

            setEnableGallery(false);

            initListViewData(data.getContent().getItems());
        } else {
            // full screen no data
            setLoadingStatus(LoadingView.STATUS_NODATA);
        }
    }

    /**
     * 不同样式的ListView
     */
    protected void initListViewData(FollowItem[] items) {
        // An empty or null array shows the no-data state and keeps any earlier list and adapter as
        // they are.
        if (items == null || items.length == 0) {
            setLoadingStatus(LoadingView.STATUS_NODATA);
            return;
        }

        // Set before setDataOver so that a subclass hook can replace it before the adapter is
        // built.
        mContentItemClass = FollowItemView2.class;

        // Each full load replaces the list and the adapter; this fragment is passed as the
        // OnFollowActionListener so that report clicks reach onReportClick.
        mListItems = new ArrayList<FollowItem>();
        mListItems.addAll(Arrays.asList(items));
        setDataOver();
        mListAdapter = new MyFollowListAdapter(getActivity(), mContentItemClass, mListItems, this);

        setListViewAdapter(mListAdapter);
    }

    /**
     * Hook called between choosing the item view class and building the adapter; it is empty here.
     */
    public void setDataOver() {
        //do nothing
    }

    /**
     * 添加更多数据
     */
    @Override
    public void getMoreData() {
        // Only one next-page request can run at a time; a second call while it is busy does
        // nothing.
        if (!isGetingMoreFlag) {
            isGetingMoreFlag = true;

            // The requested page is mCurPage + 1, so after page 0 is loaded it asks for page 1.
            getDataProvider().getContent(mQueue, getMoreListener(), mParams, mCurPage + 1);
        }
    }

    /**
     * 下一页的数据
     */
    public DataProviderListener<Follow> getMoreListener() {
        return new DataProviderListener<Follow>() {

            @Override
            public void onGetStarted() {
            }

            @Override
            public void onGetCompleted(GetDataResult result, Follow data) {
                // Cleared before the view check, so loading more can start again even if this
                // response is dropped.
                isGetingMoreFlag = false;
                if (!isViewDestroyed()) {
                    if (result.isSuccess()) {
                        dealGetMoreData(data);
                    } else {
                        // On failure the list and the paging numbers stay as they were, so the
                        // same page is asked for again next time.
                        ToastUtil.showToast(mActivity, R.string.net_error, R.drawable.ic_toast_sad);
                    }
                }
            }

        };
    }

    /**
     * Paging numbers are taken from the response even when it holds no content; a null item array
     * is skipped.
     */
    private void dealGetMoreData(Follow data) {
        // Example: a response with currentPage 2 and totalPage 3 makes hasMoreData compute 3 < 3,
        // which is false.
        mTotalPage = data.getTotalPage();
        mCurPage = data.getCurrentPage();
        if (data.getContent() != null && data.getContent().getItems() != null) {
            mListItems.addAll(Arrays.asList(data.getContent().getItems()));
            updateDataChanged();
        }
    }

    @Override
    public boolean hasMoreData() {
        // True while another page exists: with page 0 of 3 loaded, 1 < 3 gives true.
        return mCurPage + 1 < mTotalPage ? true : false;
    }

    /**
     * Returns false when no user is logged in or the item has no user; otherwise returns true,
     * even for another user's item, which is then not deleted.
     */
    @Override
    public boolean dealOnListItemLongClick(int position) {
        //如果用户id和长按那个空间的发布者相同 则删除
        String uid = PreferenceUtil.getInstance(getActivity()).getString("preference_user_id");
        if (TextUtils.isEmpty(uid))
            return false;
        // The position is used directly as an index into mListItems.
        FollowItem follow = mListItems.get(position);
        User user = follow.getUser();
        if (user == null)
            return false;
        String dTid = user.getuid();
        // Only an item whose publisher uid equals the stored user id leads to the delete dialog.
        if (!TextUtils.isEmpty(dTid)) {
            //是自己的做出删除反应
            if (dTid.equals(uid)) {
                deleteFollow(position);
            }
        }
        return true;
    }

    public List<FollowItem> getListItems() {
        return mListItems;
    }

    /**
     * Positive button sends the delete; the negative button only closes the dialog.
     */
    protected void deleteFollow(final int pos) {
        UiUtil.getDialog(getActivity(),
                R.string.notice,
                R.string.notice_config_delete, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        sendDeleteFollow(pos);
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                    }
                }).show();
    }

    /**
     * pos is the position captured at long-press time and is used both to find the item id and to
     * remove the row.
     */
    private void sendDeleteFollow(final int pos) {
        String uid = PreferenceUtil.getInstance(getActivity()).getString("preference_user_id");
        // Sends the menu from mParams, the item id from getId, the target's summary id and the
        // current user id.
        mAPI.deleteFollow(getMenuId(), getId(pos, mListItems), mSummaryId, uid, new GetJsonListener<BaseBean>() {
            @Override
            public void onStart() {
                // The progress dialog is shown when the request starts and dismissed on both
                // success and failure, even after the view is gone.
                mSendingDialog.show();
            }

            @Override
            public void onSuccess(BaseBean backData) {
                mSendingDialog.dismiss();
                if (!isViewDestroyed()) {
                    // A delete counts as done only when the status text equals "success"; any
                    // other response shows the server's message.
                    if (backData != null && backData.getStatus().equals("success")) {
                        ToastUtil.showToast(mActivity, R.string.delete_success, R.drawable.ic_toast_happy);
                        // The row is removed from the shared list and the adapter is told right
                        // away.
                        mListItems.remove(pos);
                        mListAdapter.notifyDataSetChanged();
                    } else if (backData != null) {
                        ToastUtil.showToast(getActivity(), backData.getMessage(), R.drawable.ic_toast_sad);
                        //token过期，跳转到登录界面
                        if ("Token\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff01".equals(backData.getMessage())) {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }
                    }
                }
            }

            @Override
            public void onFailed(ProviderResult result) {
                ToastUtil.showToast(mActivity, R.string.delete_faliure, R.drawable.ic_toast_sad);
                mSendingDialog.dismiss();
            }
        });
    }

    /**
     * Can be overridden to take a different id from the item at this position.
     */
    public String getId(int position, List<FollowItem> list) {
        return list.get(position).getId();
    }

    /**
     * Reads the menu from mParams rather than the mMenuId argument.
     */
    public String getMenuId() {
        return mParams.getMenuId();
    }

    /**
     * Rebuilt on every report click, so its item listener always refers to the clicked summary.
     */
    private CustomCommonDialog mReasonSelectDialog;

    @Override
    public void onReportClick(final String summaryId, int position) {
        // Nothing opens unless UIUtils.checkIsLogin reports a logged-in user.
        if (UIUtils.checkIsLogin(getActivity())) {
            // rebuilt each time so the dialog reports the item that was clicked
            createReasonDialog(summaryId);
            mReasonSelectDialog.show();
        }
    }

    private void createReasonDialog(final String summaryId) {
        CustomCommonDialog.Builder cBuilder = new CustomCommonDialog.Builder(getActivity());

        // The rows come from Constants.reportReason, so a clicked row position indexes the same
        // array in onReportReasonClick.
        ArrayList<String> list = new ArrayList<String>();
        list.addAll(Arrays.asList(Constants.reportReason));
        MyListAdapter<String> adapter = new MyListAdapter<String>(getActivity(), ContentItemText.class, list);
        cBuilder.setTitle(R.string.pelease_select)
                .setAdapter(adapter)
                .setOnClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // The reason dialog closes before the report is sent, and the progress
                        // dialog then takes its place.
                        mReasonSelectDialog.dismiss();

                        onReportReasonClick(summaryId, position);
                    }
                })
                .setNegativeButton(R.string.cancel,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });

        mReasonSelectDialog = cBuilder.create();
    }

    private void onReportReasonClick(String summaryId, final int reasonPosition) {
        String uid = PreferenceUtil.getInstance(getActivity()).getString("preference_user_id");
        // Reports use mMenuId from the arguments and the reason text at the chosen position, for
        // example position 0 sends reportReason[0].
        mAPI.report(mMenuId, summaryId, uid,
                Constants.reportReason[reasonPosition],
                new GetJsonListener<BaseBean>() {
                    @Override
                    public void onStart() {
                        mSendingDialog.show();
                    }

                    @Override
                    public void onSuccess(BaseBean backData) {
                        mSendingDialog.dismiss();
                        if (!isViewDestroyed()) {
                            // A successful report only shows a toast and leaves the list
                            // unchanged.
                            if (backData != null && backData.getStatus().equals("success")) {
                                ToastUtil.showToast(mActivity, R.string.report_success, R.drawable.ic_toast_happy);
                            } else if (backData != null) {
                                ToastUtil.showToast(getActivity(), backData.getMessage(), R.drawable.ic_toast_sad);
                            }
                        }
                    }

                    @Override
                    public void onFailed(ProviderResult result) {
                        mSendingDialog.dismiss();
                        ToastUtil.showToast(getActivity(), R.string.operater_error_check_net, R.drawable.ic_toast_sad);
                    }
                });
    }
}
