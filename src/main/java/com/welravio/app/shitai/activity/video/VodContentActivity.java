/*
 * Shows one category's content list by hosting a ListContentFragment in fl_vod_content.
 * goToVodContentActivity packs the target view, the menu id and three tracking strings into the
 * intent. onCreate reads them back, and loadFragment copies them into the fragment's arguments
 * under the same keys.
 */
package com.welravio.app.shitai.activity.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.bean.category.CategoryTargetView;
import com.welravio.app.shitai.fragment.ListContentFragment;

public class VodContentActivity extends BaseActivity {
	private CategoryTargetView targetView;
	private String mMenuId;
	private String mBasePage;
	private String mPageTitle;
	private String mTabTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vod_content);
		if (getIntent() != null) {
			// The key names must match goToVodContentActivity and the argument keys the fragment
			// reads.
			targetView = (CategoryTargetView) getIntent().getSerializableExtra(
					"INTENT_KEY_PARAM");
			mMenuId = getIntent().getStringExtra(
					"INTENT_KEY_MENU_ID");
			
			mBasePage = getIntent().getStringExtra("page");
			mPageTitle = getIntent().getStringExtra("pagetTitle");
			mTabTitle = getIntent().getStringExtra("tabTitle");
			// A fragment is added only on first creation; after recreation the restored one is kept.
			if (savedInstanceState == null) {
				loadFragment();
			}
		}
	}
	@Override
	public void initCustomActionBarView() {
		super.initCustomActionBarView();
		mTvTitle.setVisibility(View.VISIBLE);
		// The title is fixed text, set regardless of the extras.
		mTvTitle.setText("点播");
	}

	private void loadFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ListContentFragment frag = new ListContentFragment();
		Bundle bd = new Bundle();
		// The menu id is written into the target view before it is serialized, so the fragment
		// receives it both inside the view and as a separate argument.
		targetView.setMenuId(mMenuId);
		bd.putSerializable("INTENT_KEY_PARAM", targetView);
		bd.putString("INTENT_KEY_MENU_ID", mMenuId);
		bd.putString("page", mBasePage);
		bd.putString("pagetTitle", mPageTitle);
		bd.putString("tabTitle", mTabTitle);
		frag.setArguments(bd);
		// It uses add rather than replace, and the savedInstanceState check in onCreate keeps
		// recreation from stacking a second fragment.
		ft.add(R.id.fl_vod_content, frag);
		ft.commit();
	}

	public static void goToVodContentActivity(Context context,
			CategoryTargetView targetView,String menuId,String basePage,String pageTitle,String tabTitle) {
		Intent intent = new Intent(context, VodContentActivity.class);
		intent.putExtra("INTENT_KEY_PARAM", targetView);
		intent.putExtra("INTENT_KEY_MENU_ID", menuId);
		intent.putExtra("page", basePage);
		intent.putExtra("pagetTitle", pageTitle);
		intent.putExtra("tabTitle", tabTitle);
		context.startActivity(intent);
	}

}
