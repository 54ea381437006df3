/*
 * Binds the two views of BroadCastFragment from a layout. bind looks up each required view by id
 * in the source and casts it into the target's field, and unbind sets both fields back to null.
 */
package com.welravio.app.shitai.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.widget.LoadingView;

public class BroadCastFragment$$ViewBinder<T extends com.welravio.app.shitai.fragment.BroadCastFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field text when the id is absent, so the layout must
    // contain both views.
    view = finder.findRequiredView(source, R.id.id_content_listview, "field 'mPuListView'");
    target.mPuListView = (PullToRefreshListView) finder.castView(view, R.id.id_content_listview, "field 'mPuListView'");
    view = finder.findRequiredView(source, R.id.id_content_loading_view, "field 'mLoadingView'");
    target.mLoadingView = (LoadingView) finder.castView(view, R.id.id_content_loading_view, "field 'mLoadingView'");
  }

  @Override
  public void unbind(T target) {
    target.mPuListView = null;
    target.mLoadingView = null;
  }
}
