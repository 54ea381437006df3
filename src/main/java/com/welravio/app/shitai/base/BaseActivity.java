/*
 * Gives every screen an API object and, through setContentView, the app's top bar in one of three
 * forms. The bar can be hidden, placed in the platform action bar, or laid out above the content
 * when the window has none. In both shown forms, initCustomActionBarView then finds the bar's
 * views and routes their clicks to onClick. The flag set in onDestroy lets late answers in
 * subclasses skip their view work.
 */
package com.welravio.app.shitai.base;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.request.API;

/**
 * Base of the app's screens. setContentView(int) puts the app's own bar in the action bar: a back
 * button, a centred title and two right-hand actions (an icon and a follow-count text), all
 * reported to onClick, where the back button goes back. The title and both actions start hidden;
 * subclasses show what they need in initCustomActionBarView, after calling super. A screen whose
 * layout draws its own top bar calls setContentView(int, true) and gets no bar.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	protected API mAPI;
	/** The bar's views; null when the screen has no bar. */
	protected TextView mTvTitle;
	protected View mIvBack;
	protected ImageView mIvRight;
	protected TextView mTvRightFollow;

	private View mCustomActionBarView;
	private boolean mActivityDestroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made here, so subclasses can send requests from their own onCreate once super.onCreate
		// returns.
		mAPI = new API();
	}

	@Override
	public void setContentView(int layoutResID) {
		// The plain form always asks for the bar.
		setContentView(layoutResID, false);
	}

	/**
	 * @param hideActionBar true for a layout with its own top bar: the action bar is hidden and
	 *                      the bar fields stay null.
	 */
	public void setContentView(int layoutResID, boolean hideActionBar) {
		if (hideActionBar) {
			// The layout is set as given; the platform bar, if the theme has one, is hidden rather
			// than replaced.
			super.setContentView(layoutResID);
			ActionBar bar = getActionBar();
			if (bar != null) {
				bar.hide();
			}
			mCustomActionBarView = null;
			return;
		}

		ActionBar bar = getActionBar();
		if (bar != null) {
			super.setContentView(layoutResID);
			// Inflated without a parent; its size comes from the MATCH_PARENT params given to
			// setCustomView below.
			mCustomActionBarView = getLayoutInflater().inflate(R.layout.custom_actionbar, null);
			// With only DISPLAY_SHOW_CUSTOM set, the platform's own title, icon and home button
			// are not drawn, so the custom view is all the bar shows.
			bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg)));
			bar.setCustomView(mCustomActionBarView, new ActionBar.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Must follow setCustomView, since the view has no parent before it.
			removeContentInsets(mCustomActionBarView);
			bar.show();
		} else {
			// The window has no action bar (a theme without one): the bar is laid out above the
			// content instead, and the content fills the rest.
			LinearLayout root = new LinearLayout(this);
			root.setOrientation(LinearLayout.VERTICAL);
			// Inflated into root, the bar keeps the height its layout gives it.
			mCustomActionBarView = getLayoutInflater().inflate(R.layout.custom_actionbar, root,
					false);
			root.addView(mCustomActionBarView);
			FrameLayout content = new FrameLayout(this);
			root.addView(content, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
			// The screen's layout is attached to content, so its root gets FrameLayout params.
			getLayoutInflater().inflate(layoutResID, content, true);
			super.setContentView(root);
		}
		// Runs for both placements of the bar, so both leave the bar fields set.
		initCustomActionBarView();
	}

	/**
	 * Looks up the bar's views, reports their clicks to onClick and sets the defaults: back
	 * shown; title, right icon and follow text hidden. Runs from setContentView, so the fields
	 * are ready right after it.
	 */
	public void initCustomActionBarView() {
		// There is nothing to find when the bar was hidden.
		if (mCustomActionBarView == null) {
			return;
		}
		mIvBack = mCustomActionBarView.findViewById(R.id.iv_actionbar_back);
		mTvTitle = (TextView) mCustomActionBarView.findViewById(R.id.tv_actionbar_title);
		mIvRight = (ImageView) mCustomActionBarView.findViewById(R.id.iv_actionbar_right);
		mTvRightFollow = (TextView) mCustomActionBarView
				.findViewById(R.id.tv_custom_actionbar_right_follow);

		// All three report to this activity's onClick, so a subclass that overrides it can handle
		// the right icon and follow text by their ids.
		mIvBack.setOnClickListener(this);
		mIvRight.setOnClickListener(this);
		mTvRightFollow.setOnClickListener(this);

		mIvBack.setVisibility(View.VISIBLE);
		mTvTitle.setVisibility(View.GONE);
		mIvRight.setVisibility(View.GONE);
		mTvRightFollow.setVisibility(View.GONE);
	}

	/**
	 * The bar's back button goes back as the back key does; subclasses handle their own views
	 * after calling super.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_actionbar_back) {
			onBackPressed();
		}
	}

	/**
	 * True once onDestroy has begun; late answers use it to leave the views alone.
	 */
	public boolean isActivityDestroyed() {
		return mActivityDestroyed;
	}

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy, so code that runs during the platform teardown already sees
		// the screen as destroyed.
		mActivityDestroyed = true;
		super.onDestroy();
	}

	/**
	 * The platform bar (a Toolbar from Android 5.0) keeps a start inset before a custom view;
	 * the app's bar spans the whole width.
	 */
	private static void removeContentInsets(View customView) {
		// Toolbar and setContentInsetsAbsolute exist only from API 21; on older versions nothing
		// is changed.
		if (Build.VERSION.SDK_INT >= 21) {
			ViewParent parent = customView.getParent();
			if (parent instanceof Toolbar) {
				((Toolbar) parent).setContentInsetsAbsolute(0, 0);
			}
		}
	}
}
