/*
 * Lifecycle callbacks fill the shared protected fields in a fixed order: attach sets mActivity,
 * create makes mAPI, activity-created clears the view flag and destroy-view sets it again.
 */
package com.welravio.app.shitai.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.welravio.app.shitai.request.API;

/**
 * Base of the app's fragments: the host activity in mActivity from attach on, an API for
 * requests, and isViewDestroyed for answers that arrive after the view has gone.
 */
public class BaseFragment extends Fragment {

	/**
	 * Set only when the attaching Context is an Activity, otherwise it keeps its old value.
	 */
	protected Activity mActivity;
	protected API mAPI;

	private boolean mViewDestroyed = false;

	@Override
	public void onAttach(Context context) {
		// Set before super, so that an onAttach(Activity) override, which super calls, already
		// sees it.
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		}
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new API on each onCreate, so mAPI is null before onCreate runs.
		mAPI = new API();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mViewDestroyed = false;
	}

	@Override
	public void onDestroyView() {
		// Set before super, so the flag already reads true during the rest of the teardown.
		mViewDestroyed = true;
		super.onDestroyView();
	}

	/**
	 * True from onDestroyView until the view is made again (onActivityCreated).
	 */
	public boolean isViewDestroyed() {
		return mViewDestroyed;
	}
}
