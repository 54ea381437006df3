/*
 * Shows one commodity's summary. onCreate builds a ContentTargetView from the launch extras and
 * asks DataProviderSummary for the summary over a Volley queue owned by this screen. The listener
 * then moves the loading view to loading, error, no-data or done, and on success fills the title,
 * date and HTML body. The queue lives from onCreate to onDestroy, where it is stopped along with
 * the screen.
 */
package com.welravio.app.shitai.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.bean.content.ContentTargetView;
import com.welravio.app.shitai.bean.summary.Summary;
import com.welravio.app.shitai.common.Util;
import com.welravio.app.shitai.model.DataProviderListener;
import com.welravio.app.shitai.model.DataProviderSummary;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.widget.LoadingView;

/**
 * A commodity (extras intent_key_param_id, its id, and INTENT_KEY_MENU_ID, as JpushReceiver puts them), loaded as a summary:
 * its title, date and description.
 */
public class SummaryCommodityActivity extends BaseActivity {

	/**
	 * The summary request runs on this queue, which is created in onCreate and stopped in
	 * onDestroy.
	 */
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_summary_commodity);
		final LoadingView loadingView = (LoadingView) findViewById(R.id.loading_view);
		final TextView tvTitle = (TextView) findViewById(R.id.commodity_title);
		final TextView tvDate = (TextView) findViewById(R.id.commodity_date);
		final WebView webView = (WebView) findViewById(R.id.commodity_content);
		mQueue = Volley.newRequestQueue(this);

		ContentTargetView target = new ContentTargetView();
		target.setId(getIntent().getStringExtra("intent_key_param_id"));
		target.setMenuId(getIntent().getStringExtra("INTENT_KEY_MENU_ID"));
		DataProviderSummary.getInstance().getSummary(mQueue, new DataProviderListener<Summary>() {
			@Override
			public void onGetStarted() {
				loadingView.setStatus(LoadingView.STATUS_LOADING);
			}

			@Override
			public void onGetCompleted(GetDataResult result, Summary summary) {
				// The answer can arrive after the screen is gone, so its views are left alone in
				// that case.
				if (isActivityDestroyed()) {
					return;
				}
				if (!result.isSuccess()) {
					loadingView.setStatus(LoadingView.STATUS_ERROR);
				} else if (summary == null || summary.getContent() == null) {
					loadingView.setStatus(LoadingView.STATUS_NODATA);
				} else {
					loadingView.setStatus(LoadingView.STATUS_NULL);
					tvTitle.setText(summary.getContent().getTitle());
					tvDate.setText(summary.getContent().getDate());
					// A null description becomes an empty string before it is wrapped, so the page
					// loads blank instead of handing null to Util.getHtmlContent.
					String body = summary.getContent().getDescription();
					webView.loadDataWithBaseURL(null, Util.getHtmlContent(body == null ? "" : body),
							"text/html", "utf-8", null);
				}
			}
		}, target);
	}

	@Override
	protected void onDestroy() {
		// The queue is stopped before the base teardown so that queued requests no longer run for
		// a closed screen.
		mQueue.stop();
		super.onDestroy();
	}
}
