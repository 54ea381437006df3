/*
 * Single screen: onCreate fills the version label from Util.getAppVersionName through a format
 * string, and initCustomActionBarView sets and shows the bar title in the base class's title view.
 */
package com.welravio.app.shitai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.common.Util;

/**
 * About the app: its icon, name and version.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the version label is looked up, or findViewById returns
		// null.
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.about_version)).setText(
				getString(R.string.about_version, Util.getAppVersionName(this)));
	}

	@Override
	public void initCustomActionBarView() {
		super.initCustomActionBarView();
		mTvTitle.setText(R.string.about_title);
		mTvTitle.setVisibility(View.VISIBLE);
	}
}
