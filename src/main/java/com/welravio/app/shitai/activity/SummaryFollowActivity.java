/*
 * Hosts the follow list for one item. The launch extras are copied into a CategoryTargetView and
 * handed, with the menu id, to a FollowListContentFragment in the host layout, while the bar title
 * comes from its own extra.
 */
package com.welravio.app.shitai.activity;

import android.os.Bundle;
import android.view.View;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.bean.category.CategoryTargetView;
import com.welravio.app.shitai.fragment.FollowListContentFragment;

/**
 * All comments of an item (extra INTENT_KEY_PARAM, its id, with INTENT_KEY_MENU_ID and, from a
 * report list, INTENT_KEY_FROM_FLAG and the title INTENT_KEY_TITLE) in
 * fragment.FollowListContentFragment.
 */
public class SummaryFollowActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_host);
		// This runs only on a first start. After recreation the fragment manager restores the
		// fragment already added, and adding it again would stack two lists.
		if (savedInstanceState == null) {
			CategoryTargetView params = new CategoryTargetView();
			params.setId(getIntent().getStringExtra("INTENT_KEY_PARAM"));
			params.setMenuId(getIntent().getStringExtra("INTENT_KEY_MENU_ID"));
			params.setFromFlag(getIntent().getStringExtra("INTENT_KEY_FROM_FLAG"));
			Bundle b = new Bundle();
			b.putSerializable("INTENT_KEY_PARAM", params);
			// The menu id travels twice: inside params and as its own string argument.
			b.putString("INTENT_KEY_MENU_ID", params.getMenuId());
			FollowListContentFragment fragment = new FollowListContentFragment();
			fragment.setArguments(b);
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_host_content, fragment).commit();
		}
	}

	@Override
	public void initCustomActionBarView() {
		super.initCustomActionBarView();
		String title = getIntent().getStringExtra("INTENT_KEY_TITLE");
		// With no title extra, as when the screen is not opened from a report list, the bar shows
		// the follow string.
		mTvTitle.setText(title != null ? title : getString(R.string.follow));
		mTvTitle.setVisibility(View.VISIBLE);
	}
}
