/*
 * Copies the bus list view and the loading view out of the fragment's inflated layout into its
 * fields, and sets both fields back to null on unbind.
 */
package com.welravio.app.shitai.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.widget.LoadingView;

// Generated code from Butter Knife. Do not modify!
public class BusNearbyFragment$$ViewBinder<T extends com.welravio.app.shitai.fragment.BusNearbyFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView reports the quoted field description when the id is missing from the
    // layout, and castView then casts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.lv_bus_nearby, "field 'lvBusNearby'");
    target.lvBusNearby = finder.castView(view, R.id.lv_bus_nearby, "field 'lvBusNearby'");
    view = finder.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
    target.loadingView = finder.castView(view, R.id.loading_view, "field 'loadingView'");
  }

  @Override public void unbind(T target) {
    target.lvBusNearby = null;
    target.loadingView = null;
  }
}
