package com.welravio.app.shitai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseActivity;

/**
 * What a scanned code holds (extra "result"), as text; a link in it can be opened.
 */
public class ScanningResultActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanning_result);
		((TextView) findViewById(R.id.scanning_result)).setText(getIntent().getStringExtra("result"));
	}

	@Override
	public void initCustomActionBarView() {
		super.initCustomActionBarView();
		mTvTitle.setText(R.string.scanning_result_title);
		mTvTitle.setVisibility(View.VISIBLE);
	}
}
