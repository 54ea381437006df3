/*
 * Abstract fragment that shows one pull-to-refresh list, with an optional auto-scrolling gallery
 * header, a loading footer and a loading view. Views are built in onActivityCreated, then the
 * subclass loads data through getAllData, getMoreData and hasMoreData and hands results back
 * through setListViewAdapter and setGalleryAdapter. onDestroyView drops every view reference but
 * keeps both adapters, so a recreated view reattaches them in reLoadView without reloading.
 * onDetach clears the adapters, so the next attach loads everything again. Most public setters use
 * the list and pager views, so they must only be called between onActivityCreated and
 * onDestroyView.
 */
package com.welravio.app.shitai.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.adapter.MyListAdapter;
import com.welravio.app.shitai.adapter.MyPageAdapter;
import com.welravio.app.shitai.common.MyLog;
import com.welravio.app.shitai.widget.LoadingView;
import com.viewpagerindicator.CirclePageIndicator;

/**  
 * @Description：单一内容，带一个下拉刷新列表  
 */
public abstract class BaseListContentFragment<T> extends BaseFragment {
	protected View mFooterView;
	protected ListView mActureListView;
	protected PullToRefreshListView mPullListView;
	/**
	 * True while mFooterView is attached to the list. updateFooterView keeps it in step with
	 * hasMoreData.
	 */
	protected boolean footViewAddedFlag = false;
	protected View mView;

	/**
	 * True while mGallayView is attached as a list header. It is reset when the view is destroyed,
	 * because the new ListView starts without headers.
	 */
	private boolean headViewAddedFlag = false;
	private boolean hasGallay = true;
	private MyListAdapter<T> _mListAdapter;
	private MyPageAdapter<T> _mViewPageAdapter;
	private View mGallayView;
	private AutoScrollViewPager mViewPage;
	private CirclePageIndicator mIndicator;
	private boolean mFirstAttachFlag = false;
	private LoadingView mLoadingView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mFirstAttachFlag = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root layout params are not applied from the
		// container.
		mView = inflater.inflate(R.layout.content_fragment_list, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The order matters: the footer and gallery views must exist before the list is set up,
		// and addExtraView runs last so subclasses can add views to an already configured list.
		initLoadingView();
		initFooterView();
		initGallayView();
		initRefreshListView();
		addExtraView();
		// A fresh load (initFlag false) happens only when no list adapter survived. Otherwise the
		// kept adapters are put back on the new views.
		if (mFirstAttachFlag && _mListAdapter == null) {
			getAllData(false);
		} else {
			MyLog.d("BaseListContentFragment: reLoadView()");
			reLoadView();
		}
	}

	/**
	 * 暴露给子类操作mPullListView来添加不同的view
	 */
	public void addExtraView() {
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes both adapters and the footer on every resume, so changes made while paused
		// appear.
		updateDataChanged();
		if (mViewPage != null) {
			// Auto-scroll runs only while the fragment is resumed; onPause stops it.
			mViewPage.startAutoScroll();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mViewPage != null) {
			mViewPage.stopAutoScroll();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mGallayView = null;
		mViewPage = null;
		mIndicator = null;
		this.headViewAddedFlag = false;
		mPullListView = null;
		mActureListView = null;
		mFooterView = null;
		mLoadingView = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Marks the next attach as first again. The adapters are cleared so onActivityCreated
		// triggers getAllData.
		mFirstAttachFlag = true;
		_mViewPageAdapter = null;
		_mListAdapter = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initLoadingView() {
		mLoadingView = (LoadingView) getView().findViewById(
				R.id.id_content_loading_view);
	}

	/**
	 * 初始化尾部信息
	 */
	private void initFooterView() {
		mFooterView = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_footer_loading, null);
	}

	/**
	 * 初始化焦点图
	 */
	private void initGallayView() {
		mGallayView = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_gallery, null);

		mViewPage = (AutoScrollViewPager) mGallayView
				.findViewById(R.id.id_content_viewpage);

		// Pages advance every 4000 ms. A factor of 3.0 makes each page-change animation three
		// times slower than the pager's default.
		mViewPage.setInterval(4000);
		mViewPage.setScrollDurationFactor(3.0);
		mViewPage.setBorderAnimation(false);

		mIndicator = (CirclePageIndicator) mGallayView
				.findViewById(R.id.id_content_viewpage_indicator);

		// If a subclass returns its own layout, that view becomes the header. mViewPage and
		// mIndicator still point into the default gallery layout.
		View v = reloadListHeadView();
		if (v != null)
			mGallayView = v;
	}

	/**
	 * 重载布局， 基类默认返回null；
	 * 
	 * @return
	 */
	public View reloadListHeadView() {
		return null;
	}

	private void initRefreshListView() {
		mPullListView = (PullToRefreshListView) getView().findViewById(
				R.id.id_content_listview);

		// Set a listener to be invoked when the list should be refreshed.
		mPullListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull from the top always reloads everything, through forceUpdateAll
						// with initFlag true.
						forceUpdateAll();
					}
				});

		// Set a listener to be invoked when the list reaches the end
		mPullListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// getMoreData is called only while the subclass reports more pages, so
						// reaching the end of a complete list does nothing.
						if (hasMoreData()) {
							getMoreData();
						}
					}
				});

		// Set Listener When Item on clicker event
		mPullListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Do not do on footer view's click
				if (view == mFooterView) {
					return;
				}
				// Positions count header rows, so they are shifted to data indexes. For example,
				// with one header, tapping the first data row gives position 1 and passes 0.
				int headCount = mActureListView.getHeaderViewsCount();
				// Do Someting when common item is clicked
				dealOnListItemClick(position - headCount);
			}
		});

		// Only pull-from-top refresh is enabled. Loading more relies on the last-item listener
		// instead.
		mPullListView.setMode(Mode.PULL_FROM_START);
		mActureListView = mPullListView.getRefreshableView();

		mActureListView
				.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						int headCount = mActureListView.getHeaderViewsCount();
						return dealOnListItemLongClick(position - headCount);
					}

				});

		// The footer is added here once, then shown or hidden by updateFooterView according to
		// hasMoreData.
		mActureListView.addFooterView(mFooterView);
		footViewAddedFlag = true;
	}

	/**
	 * Adding or removing is guarded by headViewAddedFlag, so repeated calls never attach the
	 * gallery twice.
	 */
	public void setEnableGallery(boolean flag) {
		hasGallay = flag;
		if (hasGallay) {
			if (!headViewAddedFlag) {
				mActureListView.addHeaderView(mGallayView);
				headViewAddedFlag = true;
			}
		} else {
			if (headViewAddedFlag) {
				mActureListView.removeHeaderView(mGallayView);
				headViewAddedFlag = false;
			}
		}
	}

	private void reLoadView() {
		if (_mListAdapter != null) {
			mPullListView.setAdapter(_mListAdapter);
		}
		if (hasGallay) {
			if (_mViewPageAdapter != null) {
				// The header is re-added only when a gallery adapter survived; a gallery without
				// data stays hidden.
				if (!headViewAddedFlag) {
					mActureListView.addHeaderView(mGallayView);
					headViewAddedFlag = true;
				}
				mViewPage.setAdapter(_mViewPageAdapter);
				mIndicator.setViewPager(mViewPage);
			}
		} else {
			if (headViewAddedFlag) {
				mActureListView.removeHeaderView(mGallayView);
				headViewAddedFlag = false;
			}
		}
		updateDataChanged();
	}

	/**
	 * 设置Galley的ViewPageAdapter，设置完成后自动启动自动滚动
	 * 
	 * @param mViewPageAdapter
	 *            new MyPageAdapter<T>, implements
	 *            PageAdapterHelp<MyPageAdapter<T>.ViewHolder, T>
	 */
	public void setGalleryAdapter(MyPageAdapter<T> mViewPageAdapter) {
		this._mViewPageAdapter = mViewPageAdapter;
		// The indicator is bound after the pager has its adapter, because it reads its page count
		// from the pager.
		mViewPage.setAdapter(_mViewPageAdapter);
		mIndicator.setViewPager(mViewPage);
		_mViewPageAdapter.notifyDataSetChanged();
		mIndicator.notifyDataSetChanged();
		mViewPage.startAutoScroll();
	}

	/**
	 * 获取当前Gallay显示Item的pos
	 * 
	 * @return Gallay未初始化时返回-1
	 */
	public int getCurGalleryItemPos() {
		// Returns -1 after onDestroyView, since mViewPage is cleared there.
		return mViewPage != null ? mViewPage.getCurrentItem() : -1;
	}

	/**
	 * 添加HeadView
	 * 
	 * @param headView
	 */
	public void addHeadView(View headView) {
		mActureListView.addHeaderView(headView);
	}

	/**
	 * Set Adapter to ListView
	 * 
	 * @param adapter
	 *            new MyListAdapter<T>, implements
	 *            ListAdapterHelp<MyListAdapter<T>.ViewHolder, T>
	 */
	public void setListViewAdapter(MyListAdapter<T> adapter) {
		this._mListAdapter = adapter;
		mPullListView.setAdapter(_mListAdapter);
		_mListAdapter.notifyDataSetChanged();
	}

	public void dealOnListItemClick(int pos) {
	}

	public boolean dealOnListItemLongClick(int pos) {
		return false;
	}

	/**
	 * Call this when you have load complete
	 */
	public void dataLoadingOver() {
		// The null check lets a late data callback finish after the view is gone without failing.
		if (mPullListView != null)
			mPullListView.onRefreshComplete();
	}

	public void setLoadingStatus(int status) {
		// mLoadingView exists only while the view does. A call after onDestroyView hits a null
		// reference.
		mLoadingView.setStatus(status);
	}

	/**
	 * Set the ListView Divider Height to margin item
	 * 
	 * @param dividerHeight
	 */
	public void setListViewDividerHeight(int dividerHeight) {
		mActureListView.setDividerHeight(dividerHeight);
	}

	/**
	 * Reloads all data unless the view has been destroyed
	 */
	public void forceUpdateAll() {
		// Skips reloading once the view is gone, because results would have no list to show in.
		if (isViewDestroyed()) {
			return;
		}

		getAllData(true);
	}

	/**
	 * We will get all data if we call this method
	 */
	protected abstract void getAllData(boolean initFlag);

	/**
	 * We will get more data if we call this method
	 */
	protected abstract void getMoreData();

	/**
	 * Detemine has more data to load
	 * 
	 * @return true if has more data ahead
	 */
	public abstract boolean hasMoreData();

	/**
	 * This must call when you changed the message from other way
	 */
	public void updateDataChanged() {
		if (_mListAdapter != null) {
			_mListAdapter.notifyDataSetChanged();
		}
		if (hasGallay) {
			// mIndicator is checked as well, since this can run after onDestroyView cleared it.
			if (_mViewPageAdapter != null && mIndicator != null) {
				_mViewPageAdapter.notifyDataSetChanged();
				mIndicator.notifyDataSetChanged();
			}
		}
		updateFooterView();
	}

	/**
	 * This function will auto called in updateDataChanged() called
	 */
	public void updateFooterView() {
		// Keeps the footer in step with hasMoreData. The null checks on mFooterView and
		// mActureListView make this a no-op once the view is destroyed.
		if (hasMoreData()) {
			if (!footViewAddedFlag && mFooterView != null) {
				mActureListView.addFooterView(mFooterView);
				footViewAddedFlag = true;
			}
		} else {
			if (footViewAddedFlag && mActureListView != null) {
				mActureListView.removeFooterView(mFooterView);
				footViewAddedFlag = false;
			}
		}
	}

	/**
	 * When you always want to close pull down refresh when the ListView is
	 * scrolled
	 * 
	 * @param flag
	 */
	public void setPullToRefreshEnable(boolean flag) {
		if (flag) {
			mPullListView.setMode(Mode.PULL_FROM_START);
		} else {
			// DISABLED turns off pulling entirely; passing true restores pull-from-top.
			mPullListView.setMode(Mode.DISABLED);
		}
	}
}
