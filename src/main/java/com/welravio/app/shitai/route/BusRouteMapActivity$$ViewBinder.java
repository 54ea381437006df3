/*
 * Binds the four views of the bus route map screen into the activity: the time text, the detail
 * layout, the bottom layout and the map view. Each is looked up by id from the source and fails if
 * the view is missing. unbind sets all four back to null so the activity releases the views.
 */
package com.welravio.app.shitai.route;

import android.view.View;

import com.welravio.app.shitai.R;

public class BusRouteMapActivity$$ViewBinder<T extends com.welravio.app.shitai.route.BusRouteMapActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_bus_route_map_time, "field 'mTvTime'");
    target.mTvTime = finder.castView(view, R.id.activity_bus_route_map_time, "field 'mTvTime'");
    view = finder.findRequiredView(source, R.id.activity_bus_route_map_detail, "field 'mTvDetail'");
    target.mTvDetail = finder.castView(view, R.id.activity_bus_route_map_detail, "field 'mTvDetail'");
    view = finder.findRequiredView(source, R.id.bottom_layout, "field 'mRlbottom'");
    target.mRlbottom = finder.castView(view, R.id.bottom_layout, "field 'mRlbottom'");
    view = finder.findRequiredView(source, R.id.activity_bus_route_map, "field 'mMap'");
    target.mMap = finder.castView(view, R.id.activity_bus_route_map, "field 'mMap'");
  }

  @Override
  public void unbind(T target) {
    // All four bound fields are reset, matching the four lookups in bind.
    target.mTvTime = null;
    target.mTvDetail = null;
    target.mRlbottom = null;
    target.mMap = null;
  }
}
