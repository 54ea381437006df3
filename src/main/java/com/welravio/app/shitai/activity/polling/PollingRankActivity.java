/*
 * Lists the options of one poll with their votes and lets the user vote from any row. onCreate
 * reads the poll id from the intent and asks mAPI for the ranking. dealData appends the returned
 * polling items to mList, which the adapter shows as ContentItemPollOptionRank rows. A row's vote
 * press comes back through onPollClick, which stores the clicked position and sends the vote. The
 * shared listener later updates that row's vote count.
 */
package com.welravio.app.shitai.activity.polling;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.login.LoginActivity;
import com.welravio.app.shitai.adapter.MyPollingListAdapter;
import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.bean.ProviderResult;
import com.welravio.app.shitai.bean.ResultBean;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.bean.summary.Summary;
import com.welravio.app.shitai.common.DeviceUtil;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.common.UiUtil;
import com.welravio.app.shitai.interfaces.OnPollingActionListener;
import com.welravio.app.shitai.request.GetJsonListener;
import com.welravio.app.shitai.ui.ContentItemPollOptionRank;
import com.welravio.app.shitai.utils.ToastUtil;
import com.welravio.app.shitai.utils.UIUtils;
import com.welravio.app.shitai.widget.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;

public class PollingRankActivity extends BaseActivity implements OnPollingActionListener {

    private LoadingView mLoadingView;
    private PullToRefreshListView mPtrLv;
    private MyPollingListAdapter mAdapter;
    /**
     * The same list object is handed to the adapter in initView, so changes here show after
     * notifyDataSetChanged.
     */
    private ArrayList<ContentItem> mList;
    /**
     * Set in dealData; onPollClick reads the authority flag and poll id from it.
     */
    private Summary.ContentData mSummaryContent;

    private String mId;
    private Dialog mSendingDialog;
    /**
     * Overwritten on each click, so a reply updates whichever row was clicked last.
     */
    private int mClickPos = 0;
    private String imei;


    public static void gotoPollingRankActivity(Context context, String id) {
        Intent intent = new Intent(context, PollingRankActivity.class);
        intent.putExtra("intent_key_param_id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polling_rank);
        mId = getIntent().getStringExtra("intent_key_param_id");
        mList = new ArrayList<ContentItem>();
        imei = DeviceUtil.getDeviceImei(this);
        initView();
        getData();
    }

    private void initView(){

        // Shown by the vote listener's onStart and dismissed when the vote reply or failure comes
        // back.
        mSendingDialog = UiUtil.getProgressDialog(this);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        mPtrLv = (PullToRefreshListView) findViewById(R.id.ptr_lv);
        // Passes this activity as the OnPollingActionListener, which is how a row's vote press
        // reaches onPollClick.
        mAdapter = new MyPollingListAdapter(this, ContentItemPollOptionRank.class, mList, this);

        mPtrLv.setAdapter(mAdapter);
    }

    private void getData(){
        mAPI.getPollingRank(mId, new GetJsonListener<Summary>() {
            @Override
            public void onStart() {
                mLoadingView.setStatus(LoadingView.STATUS_LOADING);
            }

            @Override
            public void onSuccess(Summary data) {
                // A reply without content sets the no-data state and toasts the server message
                // instead of filling the list.
                if (data.getContent() != null) {
                    dealData(data);
                    mLoadingView.setStatus(LoadingView.STATUS_NULL);
                } else {
                    mLoadingView.setStatus(LoadingView.STATUS_NODATA);
                    ToastUtil.showToast(PollingRankActivity.this, data.getMessage(), R.drawable.ic_toast_sad);
                }
            }

            @Override
            public void onFailed(ProviderResult result) {
                // Only "no_data" and "net_error" change the loading view; any other status leaves
                // it in the loading state.
                if (result.getStatus().equals("no_data")) {
                    mLoadingView.setStatus(LoadingView.STATUS_NODATA);
                } else if ("net_error".equals(result.getStatus())) {
                    mLoadingView.setStatus(LoadingView.STATUS_ERROR);
                }
            }
        });
    }

    private void dealData(Summary data){
        mSummaryContent = data.getContent();

        ContentItem[] pollingItems = data.getContent().getPollingItems();
        if (pollingItems != null) {
            // Appends to mList and never clears it, so calling dealData again adds the rows a
            // second time.
            mList.addAll(Arrays.asList(pollingItems));
        }
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onPollClick(String pollingItemId, int position) {
        mClickPos = position;
        //投票
        if("Y".equals(mSummaryContent.getAuthority())){

            if (UIUtils.checkIsLogin(this)) {
                PreferenceUtil sp = PreferenceUtil.getInstance(this);
                String userId = sp.getString("preference_user_id");

                mAPI.sendPolling(mSummaryContent.getId(), pollingItemId, userId, imei, listener);
            }
        }else{
            mAPI.sendPolling_visitor(mSummaryContent.getId(), pollingItemId, "0", imei, listener);
        }
    }

    private GetJsonListener<ResultBean> listener = new GetJsonListener<ResultBean>() {
        @Override
        public void onStart() {
            mSendingDialog.show();
        }

        @Override
        public void onSuccess(ResultBean s) {
            if (!isActivityDestroyed()) {
                //回调数据
                if (s.getStatus().equals("success")) {
                    // Passes mClickPos, so the reply is applied to the row that was clicked last.
                    dealPollingSuccess(mClickPos, s.getContent());
                    ToastUtil.showToast(PollingRankActivity.this, R.string.polling_success, R.drawable.ic_toast_happy);
                } else {
                    ToastUtil.showToast(PollingRankActivity.this, s.getMessage(), R.drawable.ic_toast_sad);
                    // When the message matches the expired-token text, the login screen opens; the
                    // dialog is still dismissed below.
                    if ("Token已过期，请重新登录！".equals(s.getMessage())) {
                        Intent intent = new Intent(PollingRankActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
                mSendingDialog.dismiss();
            }
        }

        @Override
        public void onFailed(ProviderResult result) {
            // The toast is shown before the destroyed check, and only the dismiss depends on it.
            ToastUtil.showToast(PollingRankActivity.this, R.string.net_error, R.drawable.ic_toast_sad);
            if (!isActivityDestroyed()) {
                mSendingDialog.dismiss();
            }
        }
    };
    private void dealPollingSuccess(int position, ResultBean.ContentData data) {
        // Only the row's vote count is replaced and the list redrawn; rank values from the reply
        // are not applied.
        if (position >= 0) {
            //更新
            if (mList.get(position) != null && data != null) {
                mList.get(position).setCurVoteNumber(data.getCurVoteNumber());
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
