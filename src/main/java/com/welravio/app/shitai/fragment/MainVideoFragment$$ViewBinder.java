/*
 * Binds the four views of MainVideoFragment: the tab strip, the pager, the layout that holds them,
 * and the loading view. Each lookup is required, so a missing id fails during binding instead of
 * leaving a field null.
 */
package com.welravio.app.shitai.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.flyco.tablayout.SlidingTabLayout;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.widget.LoadingView;

public class MainVideoFragment$$ViewBinder<T extends com.welravio.app.shitai.fragment.MainVideoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tab_layout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
    view = finder.findRequiredView(source, R.id.id_main_container_viewpage_view, "field 'mLayout'");
    target.mLayout = finder.castView(view, R.id.id_main_container_viewpage_view, "field 'mLayout'");
    view = finder.findRequiredView(source, R.id.id_main_laoding_view, "field 'mLoadingView'");
    target.mLoadingView = finder.castView(view, R.id.id_main_laoding_view, "field 'mLoadingView'");
  }

  /**
   * Clears every bound view so that callbacks which check the view state see no stale views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.mTabLayout = null;
    target.mPager = null;
    target.mLayout = null;
    target.mLoadingView = null;
  }
}
