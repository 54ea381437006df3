/*
 * Builds a tabbed pager of list fragments from one menu target. onCreate wires empty page lists
 * into the adapter and tab strip, then either fetches the category through getCategory or makes
 * one page at once; both routes call addPage per list and showPages once to reveal them. addPage
 * picks the fragment class by flavor and gives it a bundle with the target, menu id, person id and
 * tracking values. mPageFragments and mPageTitles are shared with the adapter and must grow
 * together; mQueue lives from onCreate to onDestroy.
 */
package com.welravio.app.shitai.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.flyco.tablayout.SlidingTabLayout;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.adapter.MyFragmentPagerAdatper;
import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.bean.category.Category;
import com.welravio.app.shitai.bean.category.CategoryItem;
import com.welravio.app.shitai.bean.category.CategoryTargetView;
import com.welravio.app.shitai.bean.menu.MenuTargetView;
import com.welravio.app.shitai.fragment.MyFavoritListContentFragment;
import com.welravio.app.shitai.fragment.MyFollowListContentFragment;
import com.welravio.app.shitai.fragment.MyPostListContentFragment;
import com.welravio.app.shitai.fragment.PersonalCenterFragment;
import com.welravio.app.shitai.fragment.UserListContentFragment;
import com.welravio.app.shitai.model.DataProviderCategory;
import com.welravio.app.shitai.model.DataProviderListener;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own lists, by the MenuTargetView in extra INTENT_KEY_MENU_TARGETVIEW: a "category"
 * target (my favourites) loads its category and shows a tab per item, a "content" target (my
 * reports, a person's fans or following) its one list. Each list is the fragment its flavor
 * names: favoriteContent the favourites, userListContent the fans or following of extra
 * INTENT_KEY_PERSON_ID, personalCenterContent that person's page (UiUtil.JumpToPersonCenter),
 * followContent my comments, any other the member's posts.
 */
public class SlideContentActivity extends BaseActivity {

	private MenuTargetView mTargetView;
	private String mMenuId;
	private LoadingView mLoadingView;
	private SlidingTabLayout mTabLayout;
	/**
	 * The adapter holds these same list objects, so pages are appended here and announced with
	 * notifyDataSetChanged rather than handed over again.
	 */
	private List<Fragment> mPageFragments = new ArrayList<Fragment>();
	private List<String> mPageTitles = new ArrayList<String>();
	private MyFragmentPagerAdatper mPageAdapter;
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTargetView = (MenuTargetView) getIntent().getSerializableExtra("INTENT_KEY_MENU_TARGETVIEW");
		mMenuId = getIntent().getStringExtra("INTENT_KEY_MENU_ID");
		setContentView(R.layout.sub_main_activity);
		mLoadingView = (LoadingView) findViewById(R.id.id_main_laoding_view);
		mTabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
		// Adapter and strip are attached while the lists are still empty; showPages refreshes both
		// once pages exist.
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		mPageAdapter = new MyFragmentPagerAdatper(getSupportFragmentManager(), mPageFragments, mPageTitles);
		pager.setAdapter(mPageAdapter);
		mTabLayout.setViewPager(pager);
		mQueue = Volley.newRequestQueue(this);

		// The literal on the left keeps a null flavor from throwing; it then takes the one-page
		// branch.
		if ("category".equals(mTargetView.getFlavor())) {
			getCategory();
		} else {
			// A new target is built rather than reusing the menu's params, so the fields set below
			// leave the object in the intent unchanged.
			CategoryTargetView params = new CategoryTargetView();
			params.setId(mTargetView.getParams().getId());
			params.setFlavor(mTargetView.getParams().getFlavor());
			// The person rides in the target (fromFlag, which these lists do not send), so the
			// providers keep each person's page and lists apart.
			params.setFromFlag(getIntent().getStringExtra("INTENT_KEY_PERSON_ID"));
			// A person's page and their fans and following lists are asked for by their id; the
			// member's posts and comments by mode "my" + id.
			params.setMenuId("userListContent".equals(params.getFlavor())
					|| "personalCenterContent".equals(params.getFlavor()) ? params.getId() : "my" + params.getId());
			// The menu title is also the tab title and the tracking tabTitle.
			addPage(mTargetView.getTitle(), params);
			showPages();
		}
	}

	@Override
	public void initCustomActionBarView() {
		super.initCustomActionBarView();
		// The bar shows the target's title, the same text as a single page's tab.
		mTvTitle.setText(mTargetView.getTitle());
		mTvTitle.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		// Stops the queue used by getCategory; the listener's destroyed check covers a reply that
		// still arrives.
		mQueue.stop();
		super.onDestroy();
	}

	private void getCategory() {
		DataProviderCategory.getInstance().getCategory(mQueue, new DataProviderListener<Category>() {
			@Override
			public void onGetStarted() {
				// Only the category route shows loading; the one-page route goes straight to
				// showPages.
				mLoadingView.setStatus(LoadingView.STATUS_LOADING);
			}

			@Override
			public void onGetCompleted(GetDataResult result, Category cate) {
				if (isActivityDestroyed()) {
					return;
				}
				// A failed request shows the error state and an empty category the no-data state;
				// no pages are added in either case.
				if (!result.isSuccess()) {
					mLoadingView.setStatus(LoadingView.STATUS_ERROR);
				} else if (cate.getContent() == null || cate.getContent().getItems() == null
						|| cate.getContent().getItems().length == 0) {
					mLoadingView.setStatus(LoadingView.STATUS_NODATA);
				} else {
					// Items without params are skipped: three items with one lacking params give
					// two tabs; if none has params, showPages still runs and leaves an empty pager
					// with no strip.
					for (CategoryItem item : cate.getContent().getItems()) {
						if (item != null && item.getParams() != null) {
							addPage(item.getTitle(), item.getParams());
						}
					}
					showPages();
				}
			}
		}, mTargetView);
	}

	private void addPage(String title, CategoryTargetView params) {
		// A null or unknown flavor falls through to the member's posts list.
		String flavor = params.getFlavor();
		Fragment fragment;
		if ("favoriteContent".equals(flavor)) {
			fragment = new MyFavoritListContentFragment();
		} else if ("userListContent".equals(flavor)) {
			fragment = new UserListContentFragment();
		} else if ("followContent".equals(flavor)) {
			fragment = new MyFollowListContentFragment();
		} else if ("personalCenterContent".equals(flavor)) {
			fragment = new PersonalCenterFragment();
		} else {
			fragment = new MyPostListContentFragment();
		}
		Bundle b = new Bundle();
		b.putSerializable("INTENT_KEY_PARAM", params);
		b.putString("INTENT_KEY_MENU_ID", mMenuId);
		// Every page gets the same person id from the intent, null when the launcher sent none.
		b.putString("INTENT_KEY_PERSON_ID", getIntent().getStringExtra("INTENT_KEY_PERSON_ID"));
		b.putString("page", getIntent().getStringExtra("page"));
		b.putString("pagetTitle", getIntent().getStringExtra("pagetTitle"));
		// tabTitle differs per page, while page and pagetTitle are the launcher's values for all
		// of them.
		b.putString("tabTitle", title);
		fragment.setArguments(b);
		// Fragment and title are appended together, so index i of both lists describes the same
		// tab.
		mPageFragments.add(fragment);
		mPageTitles.add(title);
	}

	/** One list needs no tab strip. */
	private void showPages() {
		// Leaves the loading state before the pages are shown.
		mLoadingView.setStatus(LoadingView.STATUS_NULL);
		// Example: two favourites items give two pages and a visible strip; one content list gives
		// one page and the strip is gone.
		mTabLayout.setVisibility(mPageFragments.size() > 1 ? View.VISIBLE : View.GONE);
		// Adapter first, then strip: the strip rebuilds its tabs from the pager's adapter, so the
		// reverse order would draw the old count.
		mPageAdapter.notifyDataSetChanged();
		mTabLayout.notifyDataSetChanged();
	}
}
