/*
 * Shows one of two built-in HTML texts, chosen by the type extra, with the matching title in the
 * bar.
 */
package com.welravio.app.shitai.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseActivity;

/**
 * The privacy policy (extra "type" 1) or the terms of service (type 2), from the settings.
 */
public class WebActivity extends BaseActivity {

	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The type is read before super.onCreate so that initCustomActionBarView sees it even if
		// the base setup calls it. A missing extra gives 2, the terms.
		mType = getIntent().getIntExtra("type", 2);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		((WebView) findViewById(R.id.web_page)).loadDataWithBaseURL(null,
				getString(mType == 1 ? R.string.web_privacy_text : R.string.web_terms_text),
				"text/html", "utf-8", null);
	}

	@Override
	public void initCustomActionBarView() {
		super.initCustomActionBarView();
		mTvTitle.setText(mType == 1 ? R.string.web_privacy_title : R.string.web_terms_title);
		mTvTitle.setVisibility(View.VISIBLE);
	}
}
