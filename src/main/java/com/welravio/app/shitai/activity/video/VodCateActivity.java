/*
 * Builds an on-demand video category screen from the target view passed in the launching intent.
 * The screen asks the API for category data and fills a vertical container with a category menu
 * grid, followed by one recommendation block per category that has programs. Menu entries and each
 * block's "more" link open VodContentActivity, using the category's params and the menu id from
 * the response. Program taps open a single or multi summary screen. The page, title and tab-title
 * strings travel from the intent into every onward launch and tracking call, and the Volley queue
 * made in onCreate is stopped in onDestroy.
 */
package com.welravio.app.shitai.activity.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.adapter.MyListAdapter;
import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.bean.ProviderResult;
import com.welravio.app.shitai.bean.category.Category;
import com.welravio.app.shitai.bean.category.CategoryItem;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.bean.menu.MenuTargetView;
import com.welravio.app.shitai.request.API;
import com.welravio.app.shitai.request.GetJsonListener;
import com.welravio.app.shitai.ui.CategoryItemVodMenu;
import com.welravio.app.shitai.ui.ContentItemVodRecommend;
import com.welravio.app.shitai.utils.BuryUtils;
import com.welravio.app.shitai.widget.LoadingView;
import com.welravio.app.shitai.widget.MyGridView;

import java.util.ArrayList;
import java.util.Arrays;

public class VodCateActivity extends BaseActivity {
	private API mApi;
	private RequestQueue mQueue;
	private MenuTargetView targetView;
	private LoadingView mLoadingView;
	private LinearLayout mLLContainer;
	private CategoryItem[] mCategoryItem;
	private String mMenuId;
	private String mBasePage = "-";
	private String mTitle = "-";
	private String mTabTitle = "-";

	/**
	 * The extra keys written here ("targetView", "page", "pagetTitle", "tabTitle") must stay
	 * identical to the keys read in onCreate, or the fields come back null.
	 */
	public static void goToVideoCateActivity(Context context,
			MenuTargetView targetView,String basepage, String pageTitle,String tabTitle) {
		Intent intent = new Intent(context, VodCateActivity.class);
		intent.putExtra("targetView", targetView);
		intent.putExtra("page", basepage);
		intent.putExtra("pagetTitle", pageTitle);
		intent.putExtra("tabTitle", tabTitle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vod_cate);
		targetView = (MenuTargetView) getIntent().getSerializableExtra(
				"targetView");
		// These reads replace the "-" defaults, and getStringExtra returns null for a missing key,
		// so the fields can end up null rather than "-".
		mBasePage = getIntent().getStringExtra("page");
		mTitle = getIntent().getStringExtra("pagetTitle");
		mTabTitle = getIntent().getStringExtra("tabTitle");
		mQueue = Volley.newRequestQueue(this);
		mApi = new API();
		// initView must run before getData, because the listener's onStart already calls
		// mLoadingView.setStatus.
		initView();
		getData();
	}

	@Override
	protected void onDestroy() {
		if (mQueue != null) {
			mQueue.stop();
		}
		super.onDestroy();
	}
	@Override
	public void initCustomActionBarView() {
		super.initCustomActionBarView();
		mTvTitle.setVisibility(View.VISIBLE);
	}
	private void initView() {
		mLoadingView = (LoadingView) findViewById(R.id.loading_view);
		mLLContainer = (LinearLayout) findViewById(R.id.ll_container);
	}

	private void getData() {
		mApi.getVideoCateData(targetView, new GetJsonListener<Category>() {

			@Override
			public void onStart() {
				mLoadingView.setStatus(LoadingView.STATUS_LOADING);
			}

			@Override
			public void onSuccess(Category result) {
				// The callback can arrive after the user has left, so no views are touched once
				// the activity is destroyed.
				if (isActivityDestroyed())
					return;
				// A null result or null content returns without adding views or changing the
				// loading view's status.
				if (result == null || result.getContent() == null)
					return;
				dealCategory(result);
				// The status becomes STATUS_NULL only after dealCategory has appended all views to
				// the container.
				mLoadingView.setStatus(LoadingView.STATUS_NULL);
			}

			@Override
			public void onFailed(ProviderResult providerResult) {
				// Only "no_data" and "net_error" change the loading view, and any other status
				// leaves it as it was.
				if (providerResult.getStatus().equals("no_data")) {
					mLoadingView.setStatus(LoadingView.STATUS_NODATA);
				} else if ("net_error".equals(providerResult.getStatus())) {
					mLoadingView.setStatus(LoadingView.STATUS_ERROR);
				}
			}
		});
	}

	private void dealCategory(Category result) {
		// mMenuId is kept for onCategoryClick, and a null or empty item array returns before any
		// view is added.
		mMenuId = result.getContent().getMenuId();
		mCategoryItem = result.getContent().getItems();
		if (mCategoryItem == null || mCategoryItem.length == 0) {
			return;
		}
		// Views are appended in order: the menu first, then one block per category in array order.
		// For example, three categories where one has no programs give the menu plus two blocks.
		loadCateMenu();
		for (int i = 0; i < mCategoryItem.length; i++) {
			loadVodRecommend(mCategoryItem[i]);
		}
	}


	private void loadCateMenu() {
		final ArrayList<CategoryItem> list = new ArrayList<CategoryItem>();
		// The list keeps the array order, so a click position indexes the same category the
		// adapter shows.
		list.addAll(Arrays.asList(mCategoryItem));
		View menuView = LayoutInflater.from(this).inflate(
				R.layout.layout_vod_cate_menu, null);
		MyGridView gridView = (MyGridView) menuView
				.findViewById(R.id.gv_vod_cate_menu);
		MyListAdapter<CategoryItem> listAdapter = new MyListAdapter<CategoryItem>(
				VodCateActivity.this, CategoryItemVodMenu.class, list);
		gridView.setAdapter(listAdapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// mTabTitle is overwritten with the clicked category's title, so later tracking
				// calls see the last tab tapped.
				mTabTitle = list.get(position).getTitle();
				Log.d("flag--", "onItemClick(VodCateActivity.java:142)-->>页面："+mBasePage+" 栏目："+mTitle+" 位置："+mTabTitle+" 事件："+mTabTitle);
				onCategoryClick(list.get(position));
				// 埋点 点击位置
				BuryUtils.buryPoint(VodCateActivity.this, mBasePage, mTitle , mTabTitle, "点击", mTabTitle);
			}
		});
		mLLContainer.addView(menuView);
	}

	private void loadVodRecommend(final CategoryItem categoryItem) {
		final ContentItem[] items = categoryItem.getPrograms();
		// A category with null or empty programs gets no block here but still appears in the menu
		// grid.
		if (items == null || items.length == 0) {
			return;
		}
		final ArrayList<ContentItem> list = new ArrayList<ContentItem>();
		list.addAll(Arrays.asList(items));
		View recommendView = LayoutInflater.from(this).inflate(
				R.layout.layout_vod_recommend_item, null);
		TextView tvTitle = (TextView) recommendView.findViewById(R.id.tv_title);
		// A null title leaves whatever text the layout gives tv_title.
		if (categoryItem.getTitle() != null) {
			tvTitle.setText(categoryItem.getTitle());
		}
		View moreView = recommendView.findViewById(R.id.tv_more);
		moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCategoryClick(categoryItem);
				Log.d("flag--", "onClick(VodCateActivity.java:168)-->>>页面："+mBasePage+" 栏目："+mTitle+" 位置："+categoryItem.getTitle()+"_更多 事件："+categoryItem.getTitle());
				// 埋点 点击位置+更多
				BuryUtils.buryPoint(VodCateActivity.this, mBasePage, mTitle , categoryItem.getTitle()+"_更多", "点击", categoryItem.getTitle());
			}
		});
		MyGridView gridView = (MyGridView) recommendView
				.findViewById(R.id.gv_vod_recommend);
		MyListAdapter<ContentItem> adapter = new MyListAdapter<ContentItem>(
				VodCateActivity.this, ContentItemVodRecommend.class, list);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 埋点 跳转
				Log.d("flag--", "onItemClick(VodCateActivity.java:178)-->>跳转 页面："+mBasePage+" 栏目："+mTitle+" 位置："+categoryItem.getTitle());
				// Only "video" and "multiVideo" launch a screen, and any other content type makes
				// the tap do nothing. Both launches pass the target view's menu id and id, plus
				// the page strings, with the category title as the tab title.
				if ("video".equals(list.get(position).getContentType()))
					VodSingleSummaryActivity.goToVodSingleActivity(
							VodCateActivity.this, list.get(position)
									.getTargetView().getMenuId(), list
									.get(position).getTargetView().getId(),mBasePage,mTitle,categoryItem.getTitle());
				else if ("multiVideo".equals(list.get(position)
						.getContentType()))
					VodMultiSummaryActivity.goToVodMultiActivity(
							VodCateActivity.this,
							list.get(position).getTargetView().getMenuId(),
							list.get(position).getTargetView().getId(),mBasePage,mTitle,categoryItem.getTitle());
			}
		});
		mLLContainer.addView(recommendView);
	}

	private void onCategoryClick(CategoryItem categoryItem) {
		// The category's params become the next screen's target view, paired with the menu id
		// taken from the category response.
		VodContentActivity.goToVodContentActivity(VodCateActivity.this,
				categoryItem.getParams(), mMenuId,mBasePage,mTitle,categoryItem.getTitle());
	}

}
