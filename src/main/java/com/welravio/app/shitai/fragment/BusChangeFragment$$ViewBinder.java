/*
 * Binds the two text fields, the search button and the result list of BusChangeFragment by id,
 * casting each into the target's field. It also wires the button to the target's onClick, and
 * unbind sets the four fields back to null.
 */
package com.welravio.app.shitai.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welravio.app.shitai.R;

public class BusChangeFragment$$ViewBinder<T extends com.welravio.app.shitai.fragment.BusChangeFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ed_bus_change_begin, "field 'edBegin'");
    target.edBegin = (EditText) finder.castView(view, R.id.ed_bus_change_begin, "field 'edBegin'");
    view = finder.findRequiredView(source, R.id.ed_bus_change_end, "field 'edEnd'");
    target.edEnd = (EditText) finder.castView(view, R.id.ed_bus_change_end, "field 'edEnd'");
    view = finder.findRequiredView(source, R.id.bt_bus_change_search, "field 'btSearch' and method 'onClick'");
    target.btSearch = (Button) finder.castView(view, R.id.bt_bus_change_search, "field 'btSearch'");
    // The debouncing listener collapses rapid repeated taps into one call, so a double tap does
    // not start two geocode searches at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.list_view_bus_change, "field 'listView'");
    target.listView = (ListView) finder.castView(view, R.id.list_view_bus_change, "field 'listView'");
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared here. The click listener stays set on the button view itself.
    target.edBegin = null;
    target.edEnd = null;
    target.btSearch = null;
    target.listView = null;
  }
}
