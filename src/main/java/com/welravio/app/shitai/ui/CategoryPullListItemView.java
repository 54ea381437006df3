/*
 * Shows a category title in a pull-down list row and lets the list mark the row checked through
 * the Checkable interface. updateView caches the title TextView on its first call and sets its
 * text from the CategoryItem in mParams. setChecked and toggle keep mChecked and the background
 * colour in step.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.TextView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.category.CategoryItem;

public class CategoryPullListItemView extends BaseViewGroup<CategoryItem>
		implements Checkable {
	private Holder mHolder;

	/**
	 * Holds the checked state, and the background is repainted only when this value changes.
	 */
	private boolean mChecked = false;

	public CategoryPullListItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(
				R.layout.category_pull_list_item, this);
	}
	
	public CategoryPullListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.category_pull_list_item, this);
	}
	
	@Override
	public void updateView() {		
		if(mHolder == null){
			mHolder = new Holder();
			mHolder.tvTitle = (TextView)findViewById(R.id.id_category_pull_item_title);
		} 
		
		mHolder.tvTitle.setText(mParams.getTitle());		
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		// Setting the same value twice does nothing. Checked paints #009acb and unchecked clears
		// the background to transparent, so toggle on an unchecked row gives the blue background.
		if (mChecked != checked) {
			mChecked = checked;
			if (mChecked) {
				setBackgroundColor(Color.parseColor("#009acb"));
			} else {
				setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}
	
	private class Holder{
		TextView tvTitle;
	}
}
