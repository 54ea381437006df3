/*
 * Opens a link in a WebViewFragment. The static gotoWebActivity overloads pack the link, title,
 * share picture, item id, share flag and page fields into extras. onCreate reads them back and
 * passes the link, id and page fields to the fragment as arguments. The bar shows the title and,
 * when requested, a share button that shares the link through ShareCommon; back is handed to the
 * fragment.
 */
package com.welravio.app.shitai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.common.ShareCommon;
import com.welravio.app.shitai.fragment.WebViewFragment;

/**
 * A web page in fragment.WebViewFragment, with its title in the bar and, for a shared item, a
 * share button that shares the page with its picture. Back steps back in the page before it
 * closes the screen.
 */
public class WebViewActivity extends BaseActivity {

	/**
	 * This is the fragment in web_view_content, either found again after recreation or created
	 * once. onBackPressed relies on it being set.
	 */
	private WebViewFragment mFragment;
	private String mUrl;
	private String mTitle;
	private String mThumbUrl;
	private boolean mShowShare;
	/**
	 * The page, page title and tab title are passed unchanged to the fragment and to the share
	 * call; the short overloads fill them with "-".
	 */
	private String mBasePage;
	private String mPageTitle;
	private String mTabTitle;

	public static void gotoWebActivity(Context context, String url) {
		// A plain link: no title, picture, id or share button.
		gotoWebActivity(context, null, null, url, null, false, "-", "-", "-");
	}

	public static void gotoWebActivity(Context context, String url, String title, String page,
			String pageTitle, String tabTitle) {
		gotoWebActivity(context, null, title, url, null, false, page, pageTitle, tabTitle);
	}

	/**
	 * @param thumbUrl the picture shared with the page
	 * @param id       the item's id, handed to the page's fragment
	 */
	public static void gotoWebActivity(Context context, String thumbUrl, String title, String linkUrl,
			String id, boolean showShare, String page, String pageTitle, String tabTitle) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra(Constants.INTENT_KEY_LINK_URL, linkUrl);
		intent.putExtra(Constants.INTENT_KEY_TITLE, title);
		intent.putExtra(Constants.INTENT_KEY_THUMB_URL, thumbUrl);
		intent.putExtra(Constants.INTENT_KEY_PARAM_ID, id);
		intent.putExtra(Constants.INTENT_KEY_WEBVIEW_SHOW_SHARE_BUTTON, showShare);
		intent.putExtra(Constants.INTENT_KEY_PAGE, page);
		intent.putExtra(Constants.INTENT_KEY_PAGE_TITLE, pageTitle);
		intent.putExtra(Constants.INTENT_KEY_TAB_TITLE, tabTitle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mUrl = intent.getStringExtra(Constants.INTENT_KEY_LINK_URL);
		mTitle = intent.getStringExtra(Constants.INTENT_KEY_TITLE);
		mThumbUrl = intent.getStringExtra(Constants.INTENT_KEY_THUMB_URL);
		mShowShare = intent.getBooleanExtra(Constants.INTENT_KEY_WEBVIEW_SHOW_SHARE_BUTTON, false);
		mBasePage = intent.getStringExtra(Constants.INTENT_KEY_PAGE);
		mPageTitle = intent.getStringExtra(Constants.INTENT_KEY_PAGE_TITLE);
		mTabTitle = intent.getStringExtra(Constants.INTENT_KEY_TAB_TITLE);
		setContentView(R.layout.activity_web_view);

		// On recreation the fragment manager has already restored the fragment, so it is looked up
		// before a new one is made. Adding another would stack two pages.
		mFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.web_view_content);
		if (mFragment == null) {
			mFragment = new WebViewFragment();
			Bundle b = new Bundle();
			b.putString("INTENT_KEY_PARAM", mUrl);
			b.putString("intent_key_param_id", intent.getStringExtra(Constants.INTENT_KEY_PARAM_ID));
			b.putString("page", mBasePage);
			b.putString("pagetTitle", mPageTitle);
			b.putString("tabTitle", mTabTitle);
			mFragment.setArguments(b);
			getSupportFragmentManager().beginTransaction().add(R.id.web_view_content, mFragment).commit();
		}
	}

	@Override
	public void initCustomActionBarView() {
		super.initCustomActionBarView();
		// Without a title, the bar's title view is left as the base class set it.
		if (mTitle != null) {
			mTvTitle.setText(mTitle);
			mTvTitle.setVisibility(View.VISIBLE);
		}
		// The right bar icon is given the share image and made visible only when the share flag is
		// true.
		if (mShowShare) {
			mIvRight.setImageResource(R.drawable.ic_share);
			mIvRight.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.iv_actionbar_right) {
			ShareCommon.getInstance().showShareNormal(this, mUrl, mTitle, null, mThumbUrl,
					mBasePage, mPageTitle, mTabTitle);
		}
	}

	@Override
	public void onBackPressed() {
		// The base back handling is never called here, so whether the screen closes is left
		// entirely to the fragment's goBack.
		mFragment.goBack();
	}
}
