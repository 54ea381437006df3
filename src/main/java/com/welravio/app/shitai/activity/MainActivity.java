package com.welravio.app.shitai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.toolbox.Volley;
import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.JpushReceiver;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.UIModule.BottomTab;
import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.bean.menu.Menu;
import com.welravio.app.shitai.bean.menu.MenuItem;
import com.welravio.app.shitai.bean.menu.MenuTargetView;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.fragment.FilterGirdContentFragment;
import com.welravio.app.shitai.fragment.FilterListContentFragment;
import com.welravio.app.shitai.fragment.MainExposeFragment;
import com.welravio.app.shitai.fragment.MainFindFragment;
import com.welravio.app.shitai.fragment.MainIndexFragment;
import com.welravio.app.shitai.fragment.MainLiveFragment;
import com.welravio.app.shitai.fragment.MainNewsFragment;
import com.welravio.app.shitai.fragment.MainPersonalFragment;
import com.welravio.app.shitai.fragment.MainShoppingFragment;
import com.welravio.app.shitai.fragment.MainVideoFragment;
import com.welravio.app.shitai.fragment.MenuFragment;
import com.welravio.app.shitai.fragment.PostListContentFragment;
import com.welravio.app.shitai.model.DataProviderListener;
import com.welravio.app.shitai.model.DataProviderMenu;
import com.welravio.app.shitai.net.GetDataResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The home: five tabs on the bottom bar (新闻, 视频, 分类, 报料, 我的), each a fragment shown and
 * hidden in place. The main menu (mode mainmenu) slides in from the left; its entries news, live
 * and shopping open their pages in the same place. While it runs the "apping" preference is
 * true, so JpushReceiver opens pushed content directly; a push that started the app through
 * StartActivity (isPushContent) is handed back to the receiver once the home is up.
 */
public class MainActivity extends BaseActivity implements BottomTab.OnClickTabLister,
		MenuFragment.MenuItemClickListern {

	private static final String TAB_TAG = "tab";

	private DrawerLayout mDrawer;
	private BottomTab mBottomTab;
	private Fragment[] mTabFragments;
	private MainExposeFragment mExposeFragment;
	/** The menu's pages by menu id, made when first opened. */
	private Map<String, Fragment> mMenuPages = new HashMap<String, Fragment>();
	private Fragment mCurFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main, true);
		PreferenceUtil.getInstance(this).setBoolean("apping", true);

		mDrawer = (DrawerLayout) findViewById(R.id.main_drawer);
		mBottomTab = (BottomTab) findViewById(R.id.main_bottom_tab);
		mBottomTab.setListener(this);
		mTabFragments = new Fragment[]{new MainIndexFragment(), new MainVideoFragment(),
				new MainFindFragment(), new MainExposeFragment(), new MainPersonalFragment()};
		if (savedInstanceState == null) {
			onClickTab(0);
		} else {
			// Recreated (turned, or brought back): the fragment manager has brought the pages
			// back as they were.
			for (int i = 0; i < mTabFragments.length; i++) {
				Fragment restored = getSupportFragmentManager().findFragmentByTag(TAB_TAG + i);
				if (restored != null) {
					mTabFragments[i] = restored;
				}
			}
			for (Fragment f : getSupportFragmentManager().getFragments()) {
				if (f.getId() == R.id.main_container && !f.isHidden()) {
					mCurFragment = f;
				}
			}
		}
		mExposeFragment = (MainExposeFragment) mTabFragments[3];
		getMenu();
		if (savedInstanceState == null && getIntent().getBooleanExtra(Constants.INTENT_KEY_PUSH_FLAG, false)) {
			// A notification opened while the app was not running came through StartActivity:
			// now that "apping" is set, the receiver opens its item.
			sendBroadcast(new Intent(getIntent()).setClass(this, JpushReceiver.class)
					.setAction(JPushInterface.ACTION_NOTIFICATION_OPENED));
		}
	}

	@Override
	protected void onDestroy() {
		PreferenceUtil.getInstance(this).setBoolean("apping", false);
		super.onDestroy();
	}

	@Override
	public void onClickTab(int position) {
		showFragment(mTabFragments[position], TAB_TAG + position);
	}

	private void showFragment(Fragment fragment, String tag) {
		if (fragment == mCurFragment) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mCurFragment != null) {
			ft.hide(mCurFragment);
		}
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(R.id.main_container, fragment, tag);
		}
		ft.commitAllowingStateLoss();
		mCurFragment = fragment;
	}

	/**
	 * A home or 分类 menu entry for live, expose or find shows its tab, as tapping the tab does;
	 * any other entry (from the main menu) goes as the home's menu grid routes it.
	 */
	public void forIndexMenuClick(MenuTargetView targetView) {
		String id = targetView.getParams().getId();
		if (id.equalsIgnoreCase("live")) {
			mBottomTab.clickSecondTab();
		} else if (id.equalsIgnoreCase("find")) {
			mBottomTab.clickThirdTab();
		} else if (id.equalsIgnoreCase("expose")) {
			mBottomTab.clickFourthTab();
		} else {
			((MainIndexFragment) mTabFragments[0]).onMenuItemClicked(targetView);
		}
	}

	private void getMenu() {
		DataProviderMenu.getInstance().getMenu(Volley.newRequestQueue(this), new DataProviderListener<Menu>() {
			@Override
			public void onGetStarted() {
			}

			@Override
			public void onGetCompleted(GetDataResult result, Menu menu) {
				if (isActivityDestroyed() || !result.isSuccess() || menu == null || menu.getContent() == null
						|| menu.getContent().getLeftItems() == null) {
					return;
				}
				MenuFragment fragment = new MenuFragment();
				Bundle b = new Bundle();
				b.putSerializable("INTENT_KEY_PARAM", new ArrayList<MenuItem>(Arrays.asList(menu.getContent().getLeftItems())));
				b.putString("FRAGMENT_KEY_MENU_TYPE", "LEFT");
				fragment.setArguments(b);
				getSupportFragmentManager().beginTransaction().replace(R.id.main_menu, fragment).commitAllowingStateLoss();
			}
		});
	}

	/**
	 * An entry tapped in the open menu: news, live and shopping show their pages here, the others
	 * go as the home's menu entries do. The menu's own pick of its default entry, made while it is
	 * closed, leaves the home as it is.
	 */
	@Override
	public void onMenuItemclicked(MenuTargetView view, String TYPE, String code) {
		if (!mDrawer.isDrawerOpen(GravityCompat.START)) {
			return;
		}
		mDrawer.closeDrawers();
		String id = view.getParams() == null ? null : view.getParams().getId();
		Fragment page = mMenuPages.get(id);
		if (page == null) {
			page = getSupportFragmentManager().findFragmentByTag(id);
		}
		if (page == null) {
			if ("news".equals(id)) {
				page = new MainNewsFragment();
			} else if ("live".equals(id)) {
				page = new MainLiveFragment();
			} else if ("shopping".equals(id)) {
				page = new MainShoppingFragment();
			} else {
				forIndexMenuClick(view);
				return;
			}
			mMenuPages.put(id, page);
		}
		showFragment(page, id);
	}

	/**
	 * A report published from the 报料 tab (request 9) refreshes its post lists.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 9 && resultCode == RESULT_OK) {
			mExposeFragment.updatePostListContent();
		}
	}

	/**
	 * The back key goes first to the page shown: the shop page steps back, and the report and
	 * filter lists close what they have open.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mCurFragment != null) {
			if (mCurFragment instanceof MainShoppingFragment && ((MainShoppingFragment) mCurFragment).onBack()) {
				return true;
			}
			if (mCurFragment.isAdded()) {
				for (Fragment fragment : mCurFragment.getChildFragmentManager().getFragments()) {
					if (fragment instanceof PostListContentFragment && ((PostListContentFragment) fragment).onBackKeyDown()
							|| fragment instanceof FilterListContentFragment && ((FilterListContentFragment) fragment).onBackKeyDown()
							|| fragment instanceof FilterGirdContentFragment && ((FilterGirdContentFragment) fragment).onBackKeyDown()) {
						return true;
					}
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
