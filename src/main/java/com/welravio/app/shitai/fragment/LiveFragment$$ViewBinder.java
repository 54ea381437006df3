/*
 * Binding code for LiveFragment: bind finds two required views in the source by id and casts each
 * one into the matching target field, and unbind sets both fields back to null.
 */
package com.welravio.app.shitai.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.widget.LoadingView;

public class LiveFragment$$ViewBinder<T extends LiveFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is used only in the error raised when the view is missing.
    view = finder.findRequiredView(source, R.id.id_content_listview, "field 'mPuListView'");
    target.mPuListView = finder.castView(view, R.id.id_content_listview, "field 'mPuListView'");
    view = finder.findRequiredView(source, R.id.id_content_loading_view, "field 'mLoadingView'");
    target.mLoadingView = finder.castView(view, R.id.id_content_loading_view, "field 'mLoadingView'");
  }

  @Override public void unbind(T target) {
    target.mPuListView = null;
    target.mLoadingView = null;
  }
}
