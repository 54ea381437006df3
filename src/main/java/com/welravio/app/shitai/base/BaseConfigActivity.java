/*
 * Activity base that creates a ConfigHelp in onCreate and forwards each lifecycle callback it
 * overrides to that helper, most before calling super. Subclasses override the empty
 * onConfigLoadComplete hook, which the helper's load listener calls.
 */
package com.welravio.app.shitai.base;

import android.content.Intent;
import android.os.Bundle;

import com.welravio.app.shitai.api.ConfigHelp;

public class BaseConfigActivity extends BaseActivity {

	private ConfigHelp mConfigHelp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper exists only after onCreate, so every other override depends on onCreate
		// having run first. The listener is attached before the helper's own onCreate is called.
		mConfigHelp = new ConfigHelp(this);
		mConfigHelp.setConfigLoadListener(new ConfigHelp.ConfigLoadListener() {
			@Override
			public void onConfigLoadComplete() {
				BaseConfigActivity.this.onConfigLoadComplete();
			}
		});
		mConfigHelp.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		mConfigHelp.onStart();
		super.onStart();
	}

	@Override
	protected void onRestart() {
		mConfigHelp.onRestart();
		super.onRestart();
	}

	@Override
	protected void onStop() {
		mConfigHelp.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mConfigHelp.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		mConfigHelp.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onUserLeaveHint() {
		mConfigHelp.onUserLeaveHint();
		super.onUserLeaveHint();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Marks the helper before the launch reaches super, so the flag is set by the time the new
		// activity starts.
		mConfigHelp.setIsNewFlag();
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * Empty by default. Override to react when the helper reports its load finished.
	 */
	public void onConfigLoadComplete(){}

}
