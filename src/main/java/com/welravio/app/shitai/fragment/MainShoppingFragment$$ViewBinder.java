/*
 * Binds the two views that MainShoppingFragment uses: the store web browser and its load progress
 * bar. Each lookup is required, so a layout without either id fails in bind instead of leaving the
 * field null.
 */
package com.welravio.app.shitai.fragment;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.welravio.app.shitai.R;
import com.youzan.sdk.web.plugin.YouzanBrowser;

public class MainShoppingFragment$$ViewBinder<T extends com.welravio.app.shitai.fragment.MainShoppingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview, "field 'webview'");
    target.webview = finder.castView(view, R.id.webview, "field 'webview'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressBar, "field 'mProgressBar'");
  }

  /**
   * Clears both view references so the fragment keeps no views once its view is gone.
   */
  @Override public void unbind(T target) {
    target.webview = null;
    target.mProgressBar = null;
  }
}
