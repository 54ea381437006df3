/*
 * Shows one poll: it loads the poll summary, lists its options under a header, and sends votes and
 * searches. getData fetches the summary, and dealData fills mList, builds the adapter and adds the
 * header with its search box, rank and sign-up links. Searches and vote results then change mList
 * in place and notify the same adapter, so the list view keeps showing mList. The adapter reports
 * vote taps through onPollClick, which records the row in mClickPos. The shared listener then
 * reads mClickPos back once the server replies, and updates that row's count.
 */
package com.welravio.app.shitai.activity.polling;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.BaoMingActivity;
import com.welravio.app.shitai.activity.login.LoginActivity;
import com.welravio.app.shitai.adapter.MyListAdapter;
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
import com.welravio.app.shitai.ui.ContentItemPollOption;
import com.welravio.app.shitai.utils.ToastUtil;
import com.welravio.app.shitai.utils.UIUtils;
import com.welravio.app.shitai.widget.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 投票页面
 */
public class PollingSummaryActivity extends BaseActivity implements OnPollingActionListener {

	/**
	 * The same LoadingView instance shows the page state for both the first load and search
	 * network failures.
	 */
	private LoadingView mLoadingView; // 1、统一使用该界面管理页面的状态
	private ListView mLvContent;
	private SearchView searchView;
	private ArrayList<ContentItem> mList;

	private MyListAdapter mAdapter;
	private EditText mEtSearch;

	private String imei; // 手机的IMEI

	private String mMenuId;
	private String mId;
	private String mBasePage;
	private String mPageTitle = "-";
	private String mTabTitle = "-";
	/**
	 * Progress dialog shared by search and voting; each request shows it in onStart and dismisses
	 * it when the request ends.
	 */
	private Dialog mSendingDialog;

	/**
	 * Index in mList of the option last voted on; set in onPollClick before the request so
	 * dealPollingSuccess can update that row.
	 */
	private int mClickPos = 0;

	/**
	 * Poll content from the first load; null until getData succeeds with content, and read by the
	 * header, onPollClick and the vote request.
	 */
	private Summary.ContentData mSummaryContent;

	/**
	 * 进入投票详情页面
	 */
	public static void gotoPollingSummaryActivity(Context mContext, String mId,
			String mMenuId, String page, String title, String tabTitle) {
		Intent mIntent = new Intent(mContext, PollingSummaryActivity.class);
		mIntent.putExtra("INTENT_KEY_PARAM", mId);
		mIntent.putExtra("INTENT_KEY_MENU_ID", mMenuId);
		mIntent.putExtra("page", page);
		mIntent.putExtra("pagetTitle", title);
		mIntent.putExtra("tabTitle", tabTitle);
		mContext.startActivity(mIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_polling_summary);
		mId = getIntent().getStringExtra("INTENT_KEY_PARAM");
		mMenuId = getIntent().getStringExtra("INTENT_KEY_MENU_ID");
		mBasePage = getIntent().getStringExtra("page");
		mPageTitle = getIntent().getStringExtra("pagetTitle");
		mTabTitle = getIntent().getStringExtra("tabTitle");
		mList = new ArrayList<ContentItem>();
		imei = DeviceUtil.getDeviceImei(PollingSummaryActivity.this);
		initView();
		getData();
	}

	@Override
	public void initCustomActionBarView() {
		super.initCustomActionBarView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mLoadingView = (LoadingView) findViewById(R.id.loading_view);
		mLvContent = (ListView) findViewById(R.id.lv_content);
		mSendingDialog = UiUtil.getProgressDialog(PollingSummaryActivity.this);
	}

	/**
	 * 获取投票列表
	 */
	private void getData() {
		// Loads the poll once on create. STATUS_NULL is set after any success, even when the
		// content is null and no list is built. Failure statuses other than no_data and net_error
		// leave the view at STATUS_LOADING.
		mAPI.getPollingSummary(mMenuId, mId,
				new GetJsonListener<Summary>() {

					@Override
					public void onStart() {
						mLoadingView.setStatus(LoadingView.STATUS_LOADING);
					}

					@Override
					public void onSuccess(Summary bean) {
						if (!isActivityDestroyed()) {
							if (bean.getContent() != null) {
								dealData(bean);
							}
							mLoadingView.setStatus(LoadingView.STATUS_NULL);
						}
					}

					@Override
					public void onFailed(ProviderResult error) {
						if (error.getStatus().equals("no_data")) {
							mLoadingView.setStatus(LoadingView.STATUS_NODATA);
						} else if (("net_error").equals(error.getStatus())) {
							mLoadingView.setStatus(LoadingView.STATUS_ERROR);
						}
					}
				});
	}

	/**
	 * 解析并展示数据
	 */
	private void dealData(Summary bean) {
		mSummaryContent = bean.getContent();
		ContentItem mPollingItems[] = mSummaryContent.getPollingItems();
		if (mPollingItems != null) {
			mList.addAll(Arrays.asList(mPollingItems));
		}
		// The adapter is built over mList itself, so later clear/addAll calls followed by
		// notifyDataSetChanged refresh the rows.
		mAdapter = new MyPollingListAdapter(PollingSummaryActivity.this,
				ContentItemPollOption.class, mList, this);
		// The header goes in before setAdapter, because older Android versions reject
		// addHeaderView once an adapter is set.
		addHeaderView();
		mLvContent.setAdapter(mAdapter);
		mLvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The header takes list position 0, so positions are shifted by the header count;
				// with one header, tapping position 1 opens mList.get(0).
				PollingItemSummaryActivity.gotoPollingItemSummaryActivity(
						PollingSummaryActivity.this, mList.get(position
								- mLvContent.getHeaderViewsCount())
								.getTargetView());
			}
		});
	}

	/**
	 * 添加列表头部视图
	 */
	private void addHeaderView() {
		View mHeaderView = LayoutInflater.from(PollingSummaryActivity.this)
				.inflate(R.layout.layout_polling_summary_head, null);
		mEtSearch = (EditText) mHeaderView.findViewById(R.id.et_search);
		// Any editor action (for example the keyboard's search key) starts a search with the
		// trimmed text and is consumed. An empty string is still sent.
		mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				onSearchClick(mEtSearch.getText().toString().trim());
				return true;
			}
		});
		mHeaderView.findViewById(R.id.iv_search).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onSearchClick(mEtSearch.getText().toString().trim());
					}
				});

		NetworkImageView ivTop = (NetworkImageView) mHeaderView
				.findViewById(R.id.iv_pic);
		UIUtils.loadImage(ivTop, mSummaryContent.getThumbUrl(),
				R.drawable.content_image_test);

		TextView tvDate = (TextView) mHeaderView.findViewById(R.id.tv_date);
		// The date line is set only when both the begin and end times are present.
		if (mSummaryContent.getVoteBeginTime() != null
				&& mSummaryContent.getVoteEndTime() != null) {
			tvDate.setText("投票时间:" + mSummaryContent.getVoteBeginTime() + "——"
					+ mSummaryContent.getVoteEndTime());
		}

		TextView tvTitle = (TextView) mHeaderView.findViewById(R.id.tv_title);
		if (mSummaryContent.getTitle() != null) {
			tvTitle.setText(mSummaryContent.getTitle());
		}

		ImageView ivRank = (ImageView) mHeaderView.findViewById(R.id.iv_rank);
		ivRank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PollingRankActivity.gotoPollingRankActivity(
						PollingSummaryActivity.this, mId);
			}
		});
		// 活动报名: the sign-up form names this poll as the activity it signs up for.
		mHeaderView.findViewById(R.id.tv_baoming).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PollingSummaryActivity.this, BaoMingActivity.class);
						intent.putExtra("summaryId", mId);
						// Started for a result under REQUEST_CODE_POLLING_RETURN.
						startActivityForResult(intent, Constants.REQUEST_CODE_POLLING_RETURN);
					}
				});
		// The header is not selectable, so tapping it fires no item click.
		mLvContent.addHeaderView(mHeaderView, null, false);
	}

	/**
	 * 点击搜索按钮
	 */
	private void onSearchClick(String key) {
		UiUtil.hideSoftInput(PollingSummaryActivity.this);
		// A search replaces the rows only when the reply has a non-null items array; otherwise the
		// current rows stay. A no_data failure empties the list. A net_error switches the whole
		// page's loading view to the error state.
		mAPI.searchPollingItem(mId, key,
				new GetJsonListener<Summary>() {

					@Override
					public void onStart() {
						mSendingDialog.show();
					}

					@Override
					public void onSuccess(Summary bean) {
						if (!isActivityDestroyed()) {
							if (bean.getContent() != null) {
								ContentItem[] pollingItems = bean.getContent()
										.getPollingItems();
								if (pollingItems != null) {
									mList.clear();
									mList.addAll(Arrays.asList(pollingItems));
									if (mAdapter != null) {
										mAdapter.notifyDataSetChanged();
									}
								}

							}
							mSendingDialog.dismiss();
						}
					}

					@Override
					public void onFailed(ProviderResult error) {
						if (error.getStatus().equals("no_data")) {
							mList.clear();
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
						} else if (("net_error").equals(error.getStatus())) {
							mLoadingView.setStatus(LoadingView.STATUS_ERROR);
						}
						mSendingDialog.dismiss();
					}
				});
	}

	/**
	 * 点击投票回调
	 * 
	 * @param mChoseId
	 *            所选投票选项的id
	 * @param index
	 *            选项的位置
	 */
	@Override
	public void onPollClick(String mChoseId, int index) {
		mClickPos = index;
		// Authority "Y" needs a logged-in user: when checkIsLogin returns false, no vote is sent
		// here. Other values vote as a visitor with user id "0".
		if ("Y".equals(mSummaryContent.getAuthority())) { // 需要登录后投票
			if (UIUtils.checkIsLogin(PollingSummaryActivity.this)) {
				String userId = PreferenceUtil.getInstance(this).getString(
						"preference_user_id");
				// Both paths identify the device by IMEI and share the one listener below.
				mAPI.sendPolling(mSummaryContent.getId(), // 投票的id
						mChoseId, // 选中选项的id
						userId, // 用户的id
						imei, // 手机的imei号
						listener);
			}
		} else {
			mAPI.sendPolling_visitor(mSummaryContent.getId(), // 投票的id
					mChoseId, // 选中选项的id
					"0", // 用户的id
					imei, // 手机的imei号
					listener);
		}
	}

	/**
	 * 投票的回调
	 */
	private GetJsonListener<ResultBean> listener = new GetJsonListener<ResultBean>() {

		@Override
		public void onStart() {
			mSendingDialog.show();
		}

		@Override
		public void onSuccess(ResultBean bean) {
			if (!isActivityDestroyed()) {
				if (bean.getStatus().equals("success")) {
					dealPollingSuccess(mClickPos, bean.getContent());
					ToastUtil.showToast(PollingSummaryActivity.this,
							R.string.polling_success, R.drawable.ic_toast_happy);
				} else {
					ToastUtil.showToast(PollingSummaryActivity.this, bean.getMessage(), R.drawable.ic_toast_sad);
					// The comparison is exact, so any other wording of the expiry message skips
					// the login redirect.
					if ("Token已过期，请重新登录！".equals(bean.getMessage())) {
						PollingSummaryActivity.this.startActivity(new Intent(
								PollingSummaryActivity.this, LoginActivity.class));
					} 
				}
				mSendingDialog.dismiss();
			}
		}

		@Override
		public void onFailed(ProviderResult error) {
			ToastUtil.showToast(PollingSummaryActivity.this,
					R.string.net_error, R.drawable.ic_toast_sad);
			mSendingDialog.dismiss();
		}
	};
	
	/**
	 * Replaces the vote count of the option at the given mList index with the count the server
	 * returned, then redraws. Negative indexes and a null content are ignored.
	 */
	private void dealPollingSuccess(int mPosistion, ResultBean.ContentData mContent) {
		if (mPosistion >= 0) {
			if (mList.get(mPosistion) != null && mContent != null) {
				mList.get(mPosistion).setCurVoteNumber(
						mContent.getCurVoteNumber());
				mAdapter.notifyDataSetChanged();
			}
		}
	}

}
