/*
 * Binds the line-name field, the search button and the result list of BusLinesFragment by id,
 * casting each into the target's field. The button's debouncing click listener calls the target's
 * onClick, and unbind clears the three fields.
 */
package com.welravio.app.shitai.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welravio.app.shitai.R;

public class BusLinesFragment$$ViewBinder<T extends com.welravio.app.shitai.fragment.BusLinesFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ed_bus_line, "field 'mEdBusLine'");
    target.mEdBusLine = (EditText) finder.castView(view, R.id.ed_bus_line, "field 'mEdBusLine'");
    // The description names both the field and the click method, and findRequiredView reports it
    // when the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.bt_bus_line, "field 'mBtBusLine' and method 'onClick'");
    target.mBtBusLine = (Button) finder.castView(view, R.id.bt_bus_line, "field 'mBtBusLine'");
    // Repeated taps in quick succession reach onClick once, so one tap starts one line search.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.list_view_bus_line, "field 'mListViewBusLine'");
    target.mListViewBusLine = (ListView) finder.castView(view, R.id.list_view_bus_line, "field 'mListViewBusLine'");
  }

  @Override
  public void unbind(T target) {
    target.mEdBusLine = null;
    target.mBtBusLine = null;
    target.mListViewBusLine = null;
  }
}
