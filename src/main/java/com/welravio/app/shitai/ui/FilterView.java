/*
 * Shows a row of filter tabs and, beneath them, a dropdown overlay with a list of values and, for
 * values that have them, a second list of sub-values. Choosing a leaf value marks it and its
 * parent as the filter's defaults, writes its title onto the tab, rebuilds that filter's JSON
 * fragment and passes the joined fragments to the listener. A tab's view id is its index in
 * mFilterItems, and showFilterValues, the click handlers and getChildAt all rely on that match.
 * mCurCheckFilterId and mCurCheckValuePos carry the open tab and the value picked in it from one
 * click to the next.
 */
package com.welravio.app.shitai.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.adapter.MyListAdapter;
import com.welravio.app.shitai.bean.category.FilterItem;
import com.welravio.app.shitai.bean.category.FilterValue;
import com.welravio.app.shitai.common.DeviceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterView extends RelativeLayout {

	/**
	 * Maps a filter index to its JSON fragment, such as "area":"3" or "area":"3","city":"7".
	 */
	private SparseArray<String> mFilterJsonValueMap = new SparseArray<String>();

	private int mCurCheckFilterId = -1;

	private RadioGroup mFilterRadioGroup;
	private View mFilterValueView;
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Tapping the tab that is already open closes the overlay. Any other tab deselects the
			// rest, becomes selected and opens its values.
			if(v.isSelected()){
				hideListShow();
			}else{
				cleanSelected();
				v.setSelected(true);
				mCurCheckFilterId = v.getId();
				if (mCurCheckFilterId >= 0) {
					showFilterValues(mCurCheckFilterId);
				}
			}
			
		}
	};
	private ListView mVauleListView;
	private MyListAdapter<FilterValue> mValueListAdatper;
	private List<FilterValue> mValueItems;

	private ListView mSubValueListView;

	private List<FilterValue> mSubValueItems;

	private MyListAdapter<FilterValue> mSubValueListAdatper;


	private List<FilterItem> mFilterItems;
	private Context mContext;

	/**
	 * Width of the value list when the sub-value list shares the row: the screen width divided by
	 * the number of filters, or -1 until addFilterViews runs.
	 */
	private int mValueListViewWidth = -1;

	private OnFilterValueChangedListener mListener;

	private boolean cleaning = false;

	/**
	 * Position of the value whose sub-values are shown; onSubValueClicked uses it to find the
	 * parent value.
	 */
	private int mCurCheckValuePos = -1;

	public interface OnFilterValueChangedListener {
		void onFilterValueChanged(String jsonValue);
	}

	public void setOnFilterValueChangedListener(OnFilterValueChangedListener l) {
		mListener = l;
	}

	public FilterView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_filter, this);
		mContext = context;
		initView();
	}

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.view_filter, this);
		mContext = context;
		initView();
	}

	private void initView() {

		// filter item
		mFilterRadioGroup = (RadioGroup) findViewById(R.id.id_filter_radioGroup);
		mFilterRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// This path serves RadioButton tabs from addFilterView; changes reported
						// while cleaning is true are ignored.
						if (cleaning) {
							return;
						}
						mCurCheckFilterId = checkedId;
						if (mCurCheckFilterId >= 0) {
							showFilterValues(checkedId);
						}
					}
				});

		mFilterValueView = findViewById(R.id.id_filter_value_view);

		mFilterValueView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN is consumed, closing the dropdown when a touch lands on the
				// overlay view itself.
				boolean consume = false;
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					hideListShow();
					consume = true;
					break;
				}
				return consume;
			}
		});

		// filter values
		mVauleListView = (ListView) findViewById(R.id.id_filter_values);

		mVauleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onValueItemClicked(position, mValueItems.get(position));
			}
		});
		mVauleListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mSubValueListView = (ListView) findViewById(R.id.id_filter_subValues);

		mSubValueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onSubValueClicked(position, mSubValueItems.get(position));
			}
		});
		mSubValueListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		mFilterItems = new ArrayList<FilterItem>();
		mValueItems = new ArrayList<FilterValue>();
		mSubValueItems = new ArrayList<FilterValue>();

		// Both adapters wrap the same list objects that are later cleared and refilled, so
		// notifyDataSetChanged is enough to refresh them.
		mValueListAdatper = new MyListAdapter<FilterValue>(mContext,
				FilterListItemView.class, mValueItems);
		mSubValueListAdatper = new MyListAdapter<FilterValue>(mContext,
				FilterListItemView.class, mSubValueItems);

		mVauleListView.setAdapter(mValueListAdatper);
		mSubValueListView.setAdapter(mSubValueListAdatper);
	}

	public void addFilterView(FilterItem item) {

		mFilterItems.add(item);
		RadioButton radio = (RadioButton) LayoutInflater.from(mContext)
				.inflate(R.layout.view_filter_item, null);

		// The id is the item's position in mFilterItems, the index showFilterValues expects.
		radio.setId(mFilterItems.indexOf(item));
		radio.setText(item.getTitle());
		mFilterRadioGroup.addView(radio);
	}

	public void addFilterViews(FilterItem[] items) {

		// Needs an Activity context for the screen width. Each tab gets an equal share: a
		// 1080-pixel screen with 3 filters gives 360 pixels per tab, and the same width for the
		// narrowed value list.
		final int sreenWidth = DeviceUtil.getSreenWidth((Activity) mContext);

		final int count = items.length;
		mValueListViewWidth = sreenWidth / count;
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		param.width = sreenWidth / count;

		for (FilterItem item : items) {
			mFilterItems.add(item);

			View view = LayoutInflater.from(mContext).inflate(
					R.layout.view_filter_item, null);
			TextView tv = (TextView) view.findViewById(R.id.textView1);
			tv.setText(item.getTitle());
			view.setId(mFilterItems.indexOf(item));
			view.setOnClickListener(mClickListener);
			mFilterRadioGroup.addView(view,param);
		}

		// Runs after all tabs are added, because it labels each tab through getChildAt(i).
		initFilterJsonValue();
	}

	/**
	 * Seeds the JSON map and the tab labels from each filter's default value, and its default
	 * sub-value when present, so getJsonValue returns a full set before any click. A filter with
	 * no values gets no entry.
	 */
	private void initFilterJsonValue() {

		for (int i = 0; i < mFilterItems.size(); i++) {

			FilterItem item = mFilterItems.get(i);

			int dfValuePos = getDefalutValueIndex(Arrays.asList(item
					.getValues()));

			if (dfValuePos != -1) {
				FilterValue value = item.getValues()[dfValuePos];
				int dfSubValuePos = -1;
				
				TextView tv = (TextView) mFilterRadioGroup.getChildAt(i).findViewById(R.id.textView1);
				
				if (value.getSubValues() != null && value.getSubValues().length > 0) {
					dfSubValuePos = getDefalutValueIndex(Arrays.asList(value
							.getSubValues()));
					FilterValue subValue = value.getSubValues()[dfSubValuePos];
					
					tv.setText(subValue.getTitle());
					
				}else{
					tv.setText(value.getTitle());
				}

				updataFilterJsonValue(i, dfValuePos, dfSubValuePos);
			}

		}

	}

	/**
	 * Fills the value list from the chosen filter and checks its default. If that value has
	 * sub-values, the value list shrinks to mValueListViewWidth and the sub list appears beside it
	 * with its own default checked. Otherwise the sub list hides and the value list spans the full
	 * width.
	 */
	private void showFilterValues(int checkedId) {// show

		FilterItem item = mFilterItems.get(checkedId);

		FilterValue[] values = item.getValues();

		mValueItems.clear();
		mValueItems.addAll(Arrays.asList(values));
		mValueListAdatper.notifyDataSetChanged();

		final int curIndex = getDefalutValueIndex(mValueItems);
		mCurCheckValuePos = curIndex;

		FilterValue value = mValueItems.get(curIndex);
		mVauleListView.setItemChecked(curIndex, true);

		FilterValue[] subValue = value.getSubValues();

		if (subValue != null && subValue.length > 0) {
			
			ViewGroup.LayoutParams p = mVauleListView.getLayoutParams();
			p.width = mValueListViewWidth;
			mVauleListView.setLayoutParams(p);
			
			mSubValueItems.clear();
			mSubValueItems.addAll(Arrays.asList(value.getSubValues()));
			mSubValueListAdatper.notifyDataSetChanged();

			mSubValueListView.setVisibility(VISIBLE);
			int curSubIndex = getDefalutValueIndex(mSubValueItems);
			mSubValueListView.setItemChecked(curSubIndex, true);
		} else {
			mSubValueListView.setVisibility(GONE);
			ViewGroup.LayoutParams p = mVauleListView.getLayoutParams();
			p.width = LayoutParams.MATCH_PARENT;
			mVauleListView.setLayoutParams(p);
		}
		mVauleListView.setVisibility(VISIBLE);
		mFilterValueView.setVisibility(VISIBLE);
	}

	/**
	 * A leaf value commits at once: it becomes the filter's only default, labels the tab, updates
	 * the JSON with no sub-value and notifies the listener, and then the overlay closes.
	 */
	private void onValueItemClicked(int index, FilterValue value) {
		mCurCheckValuePos = index;

		// A value with sub-values only opens the sub list beside the narrowed value list (as in
		// showFilterValues); the choice is committed when a sub-value is clicked.
		if (value.getSubValues() != null) {
			ViewGroup.LayoutParams p = mVauleListView.getLayoutParams();
			p.width = mValueListViewWidth;
			mVauleListView.setLayoutParams(p);

			mSubValueItems.clear();
			mSubValueItems.addAll(Arrays.asList(value.getSubValues()));
			mSubValueListAdatper.notifyDataSetChanged();

			mSubValueListView.setVisibility(VISIBLE);
			int curSubIndex = getDefalutValueIndex(mSubValueItems);

			mSubValueListView.setItemChecked(curSubIndex, true);

		} else {

			FilterItem item = mFilterItems.get(mCurCheckFilterId);// 设置默认选中项
			updateDefaultValue(item.getValues(), index);

			TextView tv = (TextView)mFilterRadioGroup.getChildAt(mCurCheckFilterId).findViewById(R.id.textView1);
			tv.setText(value.getTitle());

			updataFilterJsonValue(mCurCheckFilterId, index, -1);
			onValueChanged();

			hideListShow();

		}
	}

	private void onSubValueClicked(int index, FilterValue value) {

		// Both levels are updated so that reopening the tab checks the same value and sub-value
		// pair, since showFilterValues picks the defaults.
		FilterItem item = mFilterItems.get(mCurCheckFilterId);
		updateDefaultValue(item.getValues(), mCurCheckValuePos);//设置外部valuelist默认值
		
		FilterValue[] subValues = mFilterItems.get(mCurCheckFilterId).getValues()[mCurCheckValuePos].getSubValues();
		updateDefaultValue(subValues, index);
		

		TextView tv = (TextView)mFilterRadioGroup.getChildAt(mCurCheckFilterId).findViewById(R.id.textView1);
		tv.setText(value.getTitle());

		updataFilterJsonValue(mCurCheckFilterId, mCurCheckValuePos, index);
		onValueChanged();

		hideListShow();

	}

	public boolean isFilterValueViewShow() {
		return mFilterValueView.getVisibility() == VISIBLE;

	}

	/**
	 * Also deselects every tab, so the next tap on a tab opens its values rather than closing
	 * them.
	 */
	public void hideListShow() {

		mVauleListView.setVisibility(GONE);
		mSubValueListView.setVisibility(GONE);
		mFilterValueView.setVisibility(GONE);
		cleanSelected();
	}

	private void cleanSelected() {
		
		for(int i=0;i<mFilterRadioGroup.getChildCount();i++){			
			mFilterRadioGroup.getChildAt(i).setSelected(false);
		}
	}


	/**
	 * Returns -1 for a null or empty list, otherwise the index of the first value flagged as
	 * default, or 0 when none is flagged. For example, flags false, true, true give 1.
	 */
	private int getDefalutValueIndex(List<FilterValue> values) {

		if (values == null || values.size() <= 0) {

			return -1;
		}

		for (int i = 0; i < values.size(); i++) {
			if (values.get(i).isDefault())
				return i;
		}

		return 0;
	}

	// 构造Json数据格式

	private void updataFilterJsonValue(int filterPos, int valuePos,
			int subValuePos) {

		// Builds the fragment from the item's key and the value's id, adding the sub-key and
		// sub-value id only when subValuePos is not -1 and the value has sub-values. Key "area",
		// id "3", sub-key "city" and sub id "7" give "area":"3","city":"7", quotes included.
		StringBuilder builder = new StringBuilder();
		FilterItem item = mFilterItems.get(filterPos);

		builder.append("\"" + item.getKey() + "\":");
		FilterValue value = item.getValues()[valuePos];
		builder.append("\"" + value.getId() + "\"");

		FilterValue[] subValues = value.getSubValues();

		if (value.getSubValues() != null && subValues.length > 0
				&& subValuePos != -1) {

			builder.append(",");
			builder.append("\"" + value.getSubKey() + "\":");

			FilterValue subValue = subValues[subValuePos];
			builder.append("\"" + subValue.getId() + "\"");

		}

		mFilterJsonValueMap.put(filterPos, builder.toString());

	}

	/**
	 * Clears every flag, then sets the one at pos, leaving a single default; pos must be a valid
	 * index into values.
	 */
	private void updateDefaultValue(FilterValue[] values, int pos) {
		for (FilterValue v : values) {
			v.setDefault(false);
		}

		values[pos].setDefault(true);
	}

	private void onValueChanged() {
		if (mListener != null) {
			mListener.onFilterValueChanged(getJsonValue());
		}
	}

	/**
	 * Joins the fragments for indexes 0 to size-1 with commas and no surrounding braces, giving
	 * for example "area":"3","sort":"1" for two filters.
	 */
	public String getJsonValue() {

		StringBuilder builder = new StringBuilder();

		int size = mFilterJsonValueMap.size();
		for (int i = 0; i < size; i++) {
			builder.append(mFilterJsonValueMap.get(i));

			if (i < size - 1) {
				builder.append(",");
			}
		}

		return builder.toString();
	}
}
