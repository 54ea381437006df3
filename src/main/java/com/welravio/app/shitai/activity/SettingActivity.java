/*
 * Hosts a SettingFragment in the shared fragment-host layout and shows a title in the custom bar.
 */
package com.welravio.app.shitai.activity;

import android.os.Bundle;
import android.view.View;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.fragment.SettingFragment;

/**
 * The settings (fragment.SettingFragment) under the bar titled 设置.
 */
public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_host);
		// Add the fragment only on a fresh start: after recreation the fragment manager restores
		// the SettingFragment itself, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_host_content, new SettingFragment()).commit();
		}
	}

	@Override
	public void initCustomActionBarView() {
		super.initCustomActionBarView();
		mTvTitle.setText(R.string.personal_setting);
		mTvTitle.setVisibility(View.VISIBLE);
	}
}
