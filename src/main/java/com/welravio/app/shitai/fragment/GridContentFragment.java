/*
 * Shows a pull-to-refresh grid of content for the category passed in the fragment arguments. It
 * loads the first page through DataProviderContent, appends later pages when the last cell becomes
 * visible, and on a tap opens either a summary screen or a web page. onAttach reads the arguments,
 * onCreate builds the Volley queue, and onActivityCreated binds the views and starts the first
 * load. Both load paths share mCurPage and mTotalPage, mLoadingMore keeps page requests from
 * overlapping, and onDetach cancels and stops the queue.
 */
package com.welravio.app.shitai.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.WebViewActivity;
import com.welravio.app.shitai.activity.diagram.SummaryImageActivity;
import com.welravio.app.shitai.activity.live.LiveSummaryActivity;
import com.welravio.app.shitai.activity.news.SummaryNewsActivity1;
import com.welravio.app.shitai.adapter.MyListAdapter;
import com.welravio.app.shitai.base.BaseFragment;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.category.CategoryTargetView;
import com.welravio.app.shitai.bean.content.Content;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.bean.content.ContentTargetView;
import com.welravio.app.shitai.common.MyLog;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.model.DataProviderContent;
import com.welravio.app.shitai.model.DataProviderListener;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.ui.ContentItemImageView2;
import com.welravio.app.shitai.ui.ContentItemMultiImageView;
import com.welravio.app.shitai.ui.ContentItemTextView;
import com.welravio.app.shitai.ui.ContentItem_news_1;
import com.welravio.app.shitai.utils.ToastUtil;
import com.welravio.app.shitai.widget.LoadingView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GridContentFragment extends BaseFragment {

	protected CategoryTargetView mParams;
	private RequestQueue mQueue;
	private String mMenuId;

	/**
	 *  INTENT_KEY_PARAM = CategoryTargetView
	 */
	public void onAttach(Activity activity) {
		// The arguments must hold a CategoryTargetView under "INTENT_KEY_PARAM"; its menu id and
		// the three page strings are kept here and later forwarded to summary screens.
		final Bundle args = getArguments();
		mParams = (CategoryTargetView)args.getSerializable("INTENT_KEY_PARAM");
		mMenuId = mParams.getMenuId();
		mBasePage     = args.getString("page");
		mPageTitle    = args.getString("pagetTitle");
		mTabTitle     = args.getString("tabTitle");
		// Set before the view exists so onActivityCreated performs the first load; it is cleared
		// once content arrives or the fragment detaches.
		mFirstAttachFlag = true;
		super.onAttach(activity);
	}


	public void onCreate(Bundle savedInstanceState) {
		// One queue per fragment; every request in this class goes through it until onDetach tears
		// it down.
		mQueue = Volley.newRequestQueue(getActivity());
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.content_fragment_grid, null);
		return rootView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final View view = getView();
		
		initLoadingView(view);
		initFooterView();
		initRefreshGridView(view);
				
		// A recreated view that already has an adapter is re-bound in initRefreshGridView and does
		// not reload; only a first attach with no adapter fetches.
		if(mFirstAttachFlag && mGirdAdapter == null) {
			//加载全部数据
			getAllData(false);			
		}
	}
	public void onStart() {
		super.onStart();

	}
	public void onResume() {
		super.onResume();

	}
	public void onDestroyView() {
		super.onDestroyView();
	}

	public void onDetach() {
		mFirstAttachFlag = false;
		super.onDetach();

		// Volley delivers no callback for cancelled requests, so mLoadingMore is reset here or
		// later page loads would stay blocked.
		mQueue.cancelAll();
		mLoadingMore = false;
		mQueue.stop();
		mQueue = null;
	}



	private LoadingView mLoadingView;
	private PullToRefreshGridView mPullGridView;

	//用于分页获取数据
	private int mCurPage = -1;
	private int mTotalPage = -1;
	/**
	 * Defaults are overwritten from the arguments in onAttach and passed on as extras in
	 * toSummaryActivity.
	 */
	private String mBasePage = "-";
	private String mPageTitle = "-";
	private String mTabTitle  = "-";

	private boolean mFirstAttachFlag = false;
	/**
	 * True while a next-page request is in flight; cleared in the more-listener callback or on
	 * detach.
	 */
	private boolean mLoadingMore = false;



	//界面更新数据源
	private MyListAdapter<ContentItem> mGirdAdapter;
	/**
	 * The same list instance backs the adapter, so dealGetMoreData appends to it and only needs
	 * notifyDataSetChanged.
	 */
	private List<ContentItem> mGridItems;


	private void initLoadingView(View rootView) {
		mLoadingView = (LoadingView) rootView.findViewById(R.id.id_content_loading_view);
	}

	private void initFooterView() {
	}

	private void initRefreshGridView(View rootView) {
		mPullGridView = (PullToRefreshGridView) rootView.findViewById(R.id.id_content_gridview);
		mPullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// A pull from the top reloads page 0, replacing the list and adapter in
				// initGridViewData.
				getAllData(true);
			}
		});
		//滚动到底部加载更多
		mPullGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			public void onLastItemVisible() {
				getMoreData();
			}
		});

		//点击监听
		mPullGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The click position indexes mGridItems, the list the adapter displays.
				ContentItem item = mGridItems.get(arg2);
				// Items without a link open a native summary screen and store the item's code
				// under a preference key built from its id; items with a link open in the web
				// view.
				if(TextUtils.isEmpty(item.getLinkUrl())) {
					toSummaryActivity(item.getTargetView());
					PreferenceUtil.getInstance(getActivity()).setString("preference_video_hint_"+item.getId(), item.getCode());
				} else {
					WebViewActivity.gotoWebActivity(getActivity(), item.getLinkUrl());
				}
				// Rebinds the visible cells after the tap.
				if(mGirdAdapter != null) 
					mGirdAdapter.notifyDataSetChanged();

			}
		});

		// Only pull-down is enabled; loading at the bottom comes from the last-item listener
		// instead.
		mPullGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// Restores the adapter when the view is rebuilt for a fragment that already holds data.
		if(mGirdAdapter != null) {
			mPullGridView.setAdapter(mGirdAdapter);
		}
	}



	public void foreceUpdateAll() {
		// Skipped once the view is gone, since the callbacks write to view fields.
		if (!isViewDestroyed()) {			
			getAllData(true);
		}
	}
	/**
	 * Always requests page 0; icrBy1Flag is passed unchanged to the provider, false for the first
	 * load and true for pull or forced refreshes. Without mParams nothing is requested.
	 */
	private void getAllData(boolean icrBy1Flag) {
		if(mParams != null) {
			DataProviderContent provider = getDataProvider();
			if(provider != null) {
				getDataProvider().getContent(mQueue, getAllListener(), mParams,0,icrBy1Flag);
			} else {
				Toast.makeText(getActivity(), "Data provider conent == null", Toast.LENGTH_SHORT).show();
			}
		}
	}
	public DataProviderContent getDataProvider() {
		return DataProviderContent.getInstance();
	}
	public DataProviderListener<Content> getAllListener () {
		DataProviderListener<Content> dataListener = new DataProviderListener<Content>() {
			public void onGetStarted() {
				// The full-screen loading state appears only while the grid is empty; a refresh
				// over shown data relies on the pull header.
				if((mGridItems == null || mGridItems.size() == 0)) {
					mLoadingView.setStatus(LoadingView.STATUS_LOADING);
				}
			}
			public void onGetCompleted(GetDataResult result,Content data) {
				// A response can arrive after the view is destroyed, so nothing is touched then.
				if (!isViewDestroyed()) {	
					// Ends the pull-to-refresh animation on both success and failure.
					dataLoadingOver();
					if (result.isSuccess()) {
						// Clears the loading status; initGridViewData may still switch it to the
						// no-data state.
						mLoadingView.setStatus(LoadingView.STATUS_NULL);
						dealGetAllData(data);
					} else {
						mLoadingView.setStatus(LoadingView.STATUS_ERROR);
					}
				}
			}
		};
		return dataListener;
	}
	public void dataLoadingOver() {
		if (mPullGridView != null) {
			mPullGridView.onRefreshComplete();
		}
	}

	public void dealGetAllData(Content data) {
		// Paging restarts from the numbers in this response.
		mTotalPage = data.getTotalPage();
		mCurPage = data.getCurrentPage();
		MyLog.d("data.content="+data.getContent());
		// With null content the flag stays set, so a recreated view without an adapter loads
		// again.
		if(data.getContent() != null) {
			initGridViewData(data.getContent().getItems());
			mFirstAttachFlag = false;
		}
	}

	/**
	 * Chosen from the first item's type on each full load and never reset, so an unrecognised type
	 * reuses the class from an earlier load; if none was ever set, no adapter is built.
	 */
	private Class<? extends BaseViewGroup<ContentItem>> mContentItemClass;

	public void initGridViewData(ContentItem[] items) {
		if(items == null || items.length == 0) {
			mLoadingView.setStatus(LoadingView.STATUS_NODATA);
			return;
		}
		// Only the first item decides the cell view for the whole grid; matching ignores case, so
		// "TEXT" selects ContentItemTextView.
		String type = items[0].getType();
		MyLog.d("type="+type+"items size="+items.length);
		if(type.equalsIgnoreCase("imageAndtext")) {
			mContentItemClass = ContentItem_news_1.class;
		} else if(type.equalsIgnoreCase("text")) {
			mContentItemClass = ContentItemTextView.class;
		} else if(type.equalsIgnoreCase("multiImage")) {
			mContentItemClass = ContentItemMultiImageView.class;
		} else if(type.equalsIgnoreCase("image_2")) {
			mContentItemClass = ContentItemImageView2.class;
		}

		if(mContentItemClass != null) {
			MyLog.d("class name="+mContentItemClass.getSimpleName());
			// A fresh list and adapter on each full load drop any pages appended before.
			mGridItems = new ArrayList<ContentItem>();
			mGridItems.addAll(Arrays.asList(items));
			mGirdAdapter = new MyListAdapter<ContentItem>(getActivity(), mContentItemClass, mGridItems);
			mPullGridView.setAdapter(mGirdAdapter);
		}
	}

	/*********** 获取更多********************/

	private void getMoreData() {
		// Example: mCurPage 0 and mTotalPage 3 give 1 < 3, so page 1 is requested; at mCurPage 2
		// it stops.
		if (!mLoadingMore && mCurPage + 1 < mTotalPage) {
			mLoadingMore = true;
			getDataProvider().getContent(mQueue, getMoreListener(), mParams, mCurPage + 1);
		}
	}

	public DataProviderListener<Content> getMoreListener() {
		DataProviderListener<Content> moreListener = new DataProviderListener<Content>() {
			public void onGetStarted() {
			}

			public void onGetCompleted(GetDataResult result, Content data) {
				// Cleared before the view check so the next page can be requested even if this
				// result is discarded.
				mLoadingMore = false;
				if (!isViewDestroyed()) {
					if (result.isSuccess()) {
						dealGetMoreData(data);
					} 
					else {
						ToastUtil.showToast(mActivity,
								R.string.net_error, R.drawable.ic_toast_sad);
					}
				}
			}
		};
		return moreListener;
	}

	public void dealGetMoreData(Content data) {
		mTotalPage = data.getTotalPage();
		mCurPage = data.getCurrentPage();
		// New items are appended to the existing list and drawn with the cell class chosen by the
		// last full load.
		if(data.getContent() != null && data.getContent().getItems() != null) {
			mGridItems.addAll(Arrays.asList(data.getContent().getItems()));
			mGirdAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Maps the target type to a screen; "commodity", unknown types and a null type start nothing.
	 */
	private void toSummaryActivity(ContentTargetView targetView) {	
		Intent intent = new Intent();
		Class<?> targetActivity = null;
		String id = targetView.getId();
		String type = targetView.getType();
		
		//news, photo, player, commodity
		if(type != null) {
			if(type.equalsIgnoreCase("news")) {
				targetActivity = SummaryNewsActivity1.class;
			} else if(type.equalsIgnoreCase("photo")) {
				targetActivity = SummaryImageActivity.class;
			} else if(type.equalsIgnoreCase("player")) {
				targetActivity = LiveSummaryActivity.class;
			} else if(type.equalsIgnoreCase("commodity")) {
			}

			if(targetActivity != null) {
				// The id goes under the key the summary screens read it from. The "pagetTitle"
				// spelling must match both the sender and the receiver.
				intent.putExtra("intent_key_param_id", id);		
				intent.putExtra("INTENT_KEY_MENU_ID", mMenuId);
				
				intent.putExtra("page",       mBasePage);
				intent.putExtra("pagetTitle", mPageTitle);
				intent.putExtra("tabTitle",   mTabTitle);
				
				intent.setClass(getActivity(), targetActivity);
				getActivity().startActivity(intent);
			}
		}
	}
}
