/*
 * Attaches the layout's bus line list view to the activity's mListView field when bound. It resets
 * the field to null on unbind so the view is no longer referenced.
 */
package com.welravio.app.shitai.route;

import android.view.View;

import com.welravio.app.shitai.R;

public class BusLineListActivity$$ViewBinder<T extends com.welravio.app.shitai.route.BusLineListActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Throws if this view id is missing from the bound layout.
    view = finder.findRequiredView(source, R.id.list_view_activity_bus_line_list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view_activity_bus_line_list, "field 'mListView'");
  }

  @Override
  public void unbind(T target) {
    target.mListView = null;
  }
}
