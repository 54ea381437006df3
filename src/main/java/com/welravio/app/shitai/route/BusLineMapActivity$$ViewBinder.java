/*
 * Binds the map view with id activity_bus_line_map into mMap. It clears the field on unbind.
 */
package com.welravio.app.shitai.route;

import android.view.View;

import com.welravio.app.shitai.R;

public class BusLineMapActivity$$ViewBinder<T extends com.welravio.app.shitai.route.BusLineMapActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_bus_line_map, "field 'mMap'");
    target.mMap = finder.castView(view, R.id.activity_bus_line_map, "field 'mMap'");
  }

  @Override
  public void unbind(T target) {
    target.mMap = null;
  }
}
