/*
 * Shows a Tags entry's title in a single text view, which is looked up once and cached in a
 * Holder.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.special.Tags;

public class TagsItemSpecial extends BaseViewGroup<Tags> 
{

	public TagsItemSpecial(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.tags_item_special, this);
	}

	public TagsItemSpecial(Context context) 
	{
		super(context);
		LayoutInflater.from(context).inflate(R.layout.tags_item_special, this);
	}
	private class Holder 
	{
		TextView tvTitle;
	}

	private Holder mHolder;
	
	@Override
	public void updateView() 
	{
		super.updateView();
	
		// The lookup happens only on the first update; later updates reuse the cached view.
		if (mHolder == null) {

			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.tv_title);
	 
		}

		String s = mParams.getTitle();
		// A missing or empty title uses INVISIBLE rather than GONE, so the item still reserves the
		// text view's space.
		if (s != null && !"".equals(s)) {

			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(s);

		} else {
			mHolder.tvTitle.setVisibility(View.INVISIBLE);
		}
		
		
		
	}
}
