/*
 * Looks up the tab strip, pager and loading view of a MainNewsFragment in its inflated layout and
 * stores them in the fragment's fields, and unbind clears the same three fields.
 */
package com.welravio.app.shitai.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.flyco.tablayout.SlidingTabLayout;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.widget.LoadingView;

public class MainNewsFragment$$ViewBinder<T extends com.welravio.app.shitai.fragment.MainNewsFragment> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails with this description when the id is absent, so all three views
		// must exist in the layout.
		view = finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'");
		target.tabLayout = finder.castView(view, R.id.tab_layout, "field 'tabLayout'");
		view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
		target.pager = finder.castView(view, R.id.pager, "field 'pager'");
		view = finder.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
		target.loadingView = finder.castView(view, R.id.loading_view, "field 'loadingView'");
	}

	/**
	 * Called through ButterKnife.unbind in the fragment's onDestroyView, so the fragment keeps no
	 * references to the torn-down views.
	 */
	@Override public void unbind(T target) {
		target.tabLayout = null;
		target.pager = null;
		target.loadingView = null;
	}
}
