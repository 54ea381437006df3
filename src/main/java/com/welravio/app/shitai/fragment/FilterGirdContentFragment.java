/*
 * Adds a collapsible row of choices, built from the values of the first filter in mParams, above
 * the inherited grid. Tapping a choice writes its id into mParams, collapses the row and forces
 * every page to reload. The checkbox shows or hides the row, and onBackKeyDown lets the host close
 * an open row before handling back itself. The default value's id is placed in mParams before
 * super.onActivityCreated runs, so the first load already uses it.
 */
package com.welravio.app.shitai.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.bean.category.FilterItem;
import com.welravio.app.shitai.bean.category.FilterValue;
import com.welravio.app.shitai.widget.AutoWrapLayout;

public class FilterGirdContentFragment extends GridContentFragment {
	private FilterValue mCurFilterValue;
	private AutoWrapLayout mFiterView;
	private CheckBox mCbExplode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.content_fragment_filtergrid, null);
		mFiterView = (AutoWrapLayout) view.findViewById(R.id.id_content_fragment_filtergrid_filterview);
		mCbExplode = (CheckBox) view.findViewById(R.id.id_content_item_post_explode_cb);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		FilterItem[] items = mParams.getFilters();
		if (items != null && items.length > 0) {
			FilterValue[] values = items[0].getValues();
			if (values != null && values.length > 0) {
				for (int i = 0; i < values.length; i++) {
					FilterValue fv = values[i];
					View v = getFilterItem(getActivity(), fv, i);
					mFiterView.addView(v);
				}
			}

			// With no filter values the index is -1, mCurFilterValue stays null and mParams keeps
			// its id.
			int index = getDefalutValueIndex(values);
			if (index >= 0) {
				mCurFilterValue = values[index];
				mParams.setId(mCurFilterValue.getId());
			}
		}
		mFiterView.setVisibility(View.GONE);
		mCbExplode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mFiterView.setVisibility(View.VISIBLE);
				}else{
					mFiterView.setVisibility(View.GONE);
				}
				
			}
		});
		
		// Runs last, so the inherited setup sees the id chosen above.
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Returns true when the back press was used up by hiding an open filter row.
	 */
	public boolean onBackKeyDown() {
		if (mFiterView != null && mFiterView.getVisibility() == View.VISIBLE) {
			mFiterView.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mFiterView = null;
	}

	/**
	 * A single listener shared by all choice views, which read their FilterValue from the view
	 * tag. Unchecking the checkbox hides the row through its change listener.
	 */
	private android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mCurFilterValue = (FilterValue) v.getTag();
			mParams.setId(mCurFilterValue.getId());
			mCbExplode.setChecked(false);
			foreceUpdateAll();

		}
	};

	/**
	 * Each choice is a clickable grey TextView whose view id is its index and whose tag is its
	 * FilterValue.
	 */
	public TextView getFilterItem(Context context, FilterValue filterValue, int index) {
		TextView tv = new TextView(context);
		tv.setBackgroundColor(Color.parseColor("#DDDDDD"));
		tv.setClickable(true);
		tv.setText(filterValue.getTitle());
		tv.setId(index);
		tv.setPadding(20, 20, 20, 20);
		tv.setOnClickListener(listener);
		tv.setTag(filterValue);

		return tv;
	}

	/**
	 * Returns the first index marked default, or 0 when none is, or -1 for a null or empty array.
	 * For example, [a, b*, c*] gives 1.
	 */
	private int getDefalutValueIndex(FilterValue[] values) {
		if (values != null && values.length > 0) {
			for (int i = 0; i < values.length; i++) {
				if (values[i].isDefault()) {
					return i;
				}
			}
			return 0;
		}
		return -1;
	}

}
