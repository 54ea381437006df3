/*
 * Binds the four views of MainExposeFragment's layout to its fields by id and routes clicks on the
 * publish image to the fragment's onClick. unbind clears those fields again. bind must run after
 * the layout is inflated and before any of the fields are read.
 */
package com.welravio.app.shitai.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.flyco.tablayout.SlidingTabLayout;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.widget.LoadingView;

public class MainExposeFragment$$ViewBinder<T extends com.welravio.app.shitai.fragment.MainExposeFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView throws, using the given description, when an id is absent, so the layout
    // must contain all four views.
    View view;
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tab_layout, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.loadingView = finder.castView(view, R.id.loading_view, "field 'loadingView'");
    view = finder.findRequiredView(source, R.id.iv_publish, "field 'ivPublish' and method 'onClick'");
    target.ivPublish = finder.castView(view, R.id.iv_publish, "field 'ivPublish'");
    // DebouncingOnClickListener ignores rapid repeated taps, so a quick double tap starts only one
    // publish flow.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.tabLayout = null;
    target.pager = null;
    target.loadingView = null;
    target.ivPublish = null;
  }
}
