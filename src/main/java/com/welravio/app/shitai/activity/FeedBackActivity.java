/*
 * Feedback form with its own Volley queue. send checks the text, builds a JSON body with
 * FeedApi.getFeedBackJsonValue from the stored user name, the text and the contact field, and
 * posts it as parameter json to the URL the config holds under feed.pre.api.url. The listener
 * either closes the screen, shows the server's message, or shows a generic network error;
 * onDestroy stops the queue created in onCreate.
 */
package com.welravio.app.shitai.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.api.FeedApi;
import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.bean.ResultBean;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.net.GetDataListener;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.net.GetJsonData;
import com.welravio.app.shitai.utils.ToastUtil;

/**
 * Feedback: the text and a way to answer, sent with the user's name (mode feedback); the screen
 * closes once the server has it, and shows the server's message when it refuses. Empty text is not
 * sent.
 */
public class FeedBackActivity extends BaseActivity {

	private EditText mEtContent;
	private EditText mEtEmail;
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		mEtContent = (EditText) findViewById(R.id.feedback_content);
		mEtEmail = (EditText) findViewById(R.id.feedback_email);
		findViewById(R.id.feedback_send).setOnClickListener(this);
		// One queue per screen, so stopping it in onDestroy touches only this screen's request.
		mQueue = Volley.newRequestQueue(this);
	}

	@Override
	public void initCustomActionBarView() {
		super.initCustomActionBarView();
		mTvTitle.setText(R.string.feedback_title);
		mTvTitle.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		// Stops dispatching before the screen goes; the listener's destroyed check covers a reply
		// that still arrives.
		mQueue.stop();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.feedback_send) {
			send();
		}
	}

	private void send() {
		String content = mEtContent.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showToast(this, R.string.feedback_empty, R.drawable.ic_toast_sad);
			return;
		}
		// The name comes from the stored login preferences and goes into the body next to the
		// text.
		String name = PreferenceUtil.getInstance(this).getString("preference_user_name");
		GetJsonData<ResultBean> gjd = new GetJsonData<ResultBean>();
		gjd.setOnGetDataListener(new GetDataListener<ResultBean>() {
			@Override
			public void onGetStarted() {
			}

			@Override
			public void onGetCompleted(GetDataResult result, ResultBean data) {
				if (isActivityDestroyed()) {
					return;
				}
				// Success needs all three: the transport worked, a body was parsed, and its status
				// is "success".
				if (result.isSuccess() && data != null && "success".equals(data.getStatus())) {
					ToastUtil.showToast(FeedBackActivity.this, R.string.feedback_success, R.drawable.ic_toast_happy);
					finish();
				} else if (data != null && !TextUtils.isEmpty(data.getMessage())) {
					ToastUtil.showToast(FeedBackActivity.this, data.getMessage(), R.drawable.ic_toast_sad);
				} else {
					ToastUtil.showToast(FeedBackActivity.this, R.string.net_error, R.drawable.ic_toast_sad);
				}
			}
		});
		// The contact field is trimmed but not checked, so it may go out empty.
		gjd.post(mQueue, ConfigManager.instance().getUrlById("feed.pre.api.url"),
				GetJsonData.getPostParam("json", FeedApi.getFeedBackJsonValue(name, content,
						mEtEmail.getText().toString().trim())), ResultBean.class);
	}
}
