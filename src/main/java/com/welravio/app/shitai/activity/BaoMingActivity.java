/*
 * Collects a phone number, name, head count and optional note for an event sign-up, checks that
 * the first three are filled in, and posts them as JSON to a host read from configuration.
 * onCreate reads the summary id from the launching intent and builds the progress dialog and
 * Volley queue that commitBaoming and its listener share, and onDestroy cancels and stops that
 * queue. On a "success" status the activity returns RESULT_OK with the entered count under "num"
 * and finishes.
 */
package com.welravio.app.shitai.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.api.FeedApi;
import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.bean.ResultBean;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.common.UiUtil;
import com.welravio.app.shitai.net.GetDataListener;
import com.welravio.app.shitai.net.GetDataResult;
import com.welravio.app.shitai.net.GetJsonData;

/**
 * 活动报名
 */
public class BaoMingActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText mPhoneEditText;
	private EditText mNameEditText;
	private EditText mNumEditText;
	private EditText mOtherEditText;
	protected Dialog mSendingDialog;
	protected RequestQueue mQueue;
	/**
	 * Set from the "summaryId" intent extra, stays null if the activity was started without it,
	 * and is sent as-is with the request.
	 */
	private String summaryId;
	/**
	 * Kept as a field rather than a local so the asynchronous completion callback can return the
	 * count that was typed when submitting.
	 */
	private String mNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_bao_ming);
		Intent intent = getIntent();
		if(intent != null){
			summaryId = intent.getStringExtra("summaryId");
		}
		
		mSendingDialog = UiUtil.getProgressDialog(this);
		mQueue = Volley.newRequestQueue(this);
		
		Button mSubmit = (Button) findViewById(R.id.activity_bao_ming_submit);
		mSubmit.setOnClickListener(this);
		
		mPhoneEditText = (EditText) findViewById(R.id.activity_bao_ming_phone);
		mNameEditText = (EditText) findViewById(R.id.activity_bao_ming_name);
		mNumEditText = (EditText) findViewById(R.id.activity_bao_ming_num);
		mOtherEditText = (EditText) findViewById(R.id.activity_bao_ming_other);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pending requests are cancelled and the queue's dispatchers stopped, since this queue
		// belongs to this activity alone.
		mQueue.cancelAll();
		mQueue.stop();
		mQueue = null;
		
		mPhoneEditText = null;
		mNameEditText = null;
		mNumEditText = null;
		mOtherEditText = null;
	}

	@Override
	public void onClick(View v) {
		// The base class sees the click first, and only the submit button is handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_bao_ming_submit:
			commitBaoming();
			break;

		default:
			break;
		}
	}
	
	public void commitBaoming(){
		String phone = mPhoneEditText.getText().toString().trim();
		String name = mNameEditText.getText().toString().trim();
		mNum = mNumEditText.getText().toString().trim();
		String other = mOtherEditText.getText().toString().trim();
		
		// Checks run in the order phone, name, count, so only the first empty field is reported,
		// and nothing is sent until all three hold non-whitespace text.
		if(TextUtils.isEmpty(phone)){
			Toast.makeText(this, "请输入联系电话", Toast.LENGTH_SHORT).show();
		} else if(TextUtils.isEmpty(name)){
			Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
		} else if(TextUtils.isEmpty(mNum)){
			Toast.makeText(this, "请输入人数", Toast.LENGTH_SHORT).show();
		} else {
			// The note is optional, so an empty one is sent as an empty string.
			if (TextUtils.isEmpty(other)) {
				other = "";
			}
			
			PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(this);
			String host = ConfigManager.instance().getUrlById("feed.pre.api.url");
			preferenceUtil.getString("preference_user_id");
			// All five values go into one JSON string, which is posted below as the single "json"
			// form parameter.
			String sendBaoming = FeedApi.getSendBaomingJsonValue(summaryId, phone, name,  mNum, other);
			GetJsonData<ResultBean> gd = new GetJsonData<ResultBean>();
			gd.setOnGetDataListener(new GetDataListener<ResultBean>() {
				@Override
				public void onGetStarted() {
					// The dialog is shown when the request starts and dismissed on completion
					// whatever the outcome.
					mSendingDialog.show();
				}

				@Override
				public void onGetCompleted(GetDataResult result, ResultBean rspValue) {
					mSendingDialog.dismiss();
					// result gives the transport outcome and getStatus the server's verdict; a
					// status other than "success" or "failure" shows nothing and leaves the form
					// open.
					if(result.isSuccess()){
						if(rspValue.getStatus().equals("success")){
							Toast.makeText(BaoMingActivity.this, "报名成功.", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.putExtra("num", mNum);
							BaoMingActivity.this.setResult(RESULT_OK, intent);
							BaoMingActivity.this.finish();
						} else {
							if(rspValue.getStatus().equals("failure")){
								Toast.makeText(BaoMingActivity.this, rspValue.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						Toast.makeText(BaoMingActivity.this, "报名失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					}
				}
			});
			// The post runs asynchronously on mQueue, and the listener above runs when it
			// completes.
			gd.post(mQueue, host, GetJsonData.getPostParam("json", sendBaoming), ResultBean.class);
		}
		
	}
	
}
