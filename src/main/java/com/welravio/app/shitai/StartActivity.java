/*
 * Launcher screen whose own work is all in onConfigLoadComplete, the callback BaseConfigActivity
 * makes once the config has loaded; onCreate only sets the layout.
 */
package com.welravio.app.shitai;

import android.content.Intent;
import android.os.Bundle;

import com.welravio.app.shitai.activity.MainActivity;
import com.welravio.app.shitai.api.CreditManager;
import com.welravio.app.shitai.base.BaseConfigActivity;

/**
 * The launcher. As a BaseConfigActivity it loads the config first (ConfigHelp shows the greeting,
 * the forced upgrade or the failure dialog); once the config is in, it loads the credit rules
 * (CreditManager, which needs the config's feed URL), opens MainActivity and
 * passes on the extras it was started with (JpushReceiver's push extras and isPushContent).
 */
public class StartActivity extends BaseConfigActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start, true);
	}

	@Override
	public void onConfigLoadComplete() {
		// Called here and not in onCreate because only this callback comes after the config it
		// depends on is present.
		CreditManager.getInstance().init();
		Intent intent = new Intent(this, MainActivity.class);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
		// finish takes the launcher off the back stack, so back from MainActivity leaves the app
		// instead of returning here.
		finish();
	}
}
