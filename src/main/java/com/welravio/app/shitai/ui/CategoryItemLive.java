/*
 * Shows one category entry as a rounded network image with a text tag, using the
 * category_item_live layout. Both constructors inflate the layout into this view. On its first
 * call updateView caches the child views in a Holder, and on every call it fills them from the
 * CategoryItem in mParams.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.category.CategoryItem;
import com.welravio.app.shitai.utils.UIUtils;
import com.welravio.app.shitai.widget.RoundNetworkImageView;

public class CategoryItemLive extends BaseViewGroup<CategoryItem> {
	
	private Holder mHolder;

	public CategoryItemLive(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.category_item_live, this);
	}

	public CategoryItemLive(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.category_item_live, this);
	}
	
	@Override
	public void updateView() {
		super.updateView();
		
		// Child lookups happen only once, and later updates reuse the cached references. The
		// placeholder and error images are set here so they are in place before the first image
		// load starts.
		if(mHolder == null){
			mHolder = new Holder();
			mHolder.ivImageShow = (RoundNetworkImageView)findViewById(R.id.iv_pic);
			mHolder.ivImageShow.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.ivImageShow.setErrorImageResId(R.drawable.content_image_test);
			mHolder.tvTag = (TextView)findViewById(R.id.tv_tag);
		}
		
		mHolder.tvTag.setText(mParams.getTitle());
		UIUtils.loadImage(mHolder.ivImageShow, mParams.getIconUrl());
	}
	
	private class Holder{
		RoundNetworkImageView ivImageShow;
		TextView tvTag;
	}
}
