/*
 * Binds the three annotated view fields of MainFindFragment to views found under a source object,
 * and clears them again on unbind.
 */
package com.welravio.app.shitai.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.widget.LoadingView;

public class MainFindFragment$$ViewBinder<T extends MainFindFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up by id and must exist; the quoted field name only labels the failure if
   * a view is missing or has the wrong type. Then it is cast to the field's declared type.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_find_container_linear, "field 'llContainer'");
    target.llContainer = finder.castView(view, R.id.fragment_find_container_linear, "field 'llContainer'");
    view = finder.findRequiredView(source, R.id.fragment_find_pullscrollview, "field 'pullscrollview'");
    target.pullscrollview = finder.castView(view, R.id.fragment_find_pullscrollview, "field 'pullscrollview'");
    view = finder.findRequiredView(source, R.id.fragment_find_loading, "field 'loadingView'");
    target.loadingView = finder.castView(view, R.id.fragment_find_loading, "field 'loadingView'");
  }

  /**
   * Nulling the fields lets the fragment drop its references to views of a destroyed layout.
   */
  @Override public void unbind(T target) {
    target.llContainer = null;
    target.pullscrollview = null;
    target.loadingView = null;
  }
}
