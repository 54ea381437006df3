/*
 * Renders a category menu entry as a circular network image with an optional title, using the
 * category_item_vod_menu layout. Either constructor inflates the layout. On first use updateView
 * caches the two children in a Holder, and on each call it shows or hides the title and loads the
 * icon from the CategoryItem in mParams.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.category.CategoryItem;
import com.welravio.app.shitai.utils.UIUtils;
import com.welravio.app.shitai.widget.CircleNetworkImageView;

public class CategoryItemVodMenu extends BaseViewGroup<CategoryItem> {

	private Holder mHolder;

	public CategoryItemVodMenu(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.category_item_vod_menu,
				this);
	}

	public CategoryItemVodMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.category_item_vod_menu,
				this);
	}

	@Override
	public void updateView() {
		super.updateView();

		((MyApplication) getContext()
				.getApplicationContext()).getImageLoader();

		// The views are looked up once and kept, so repeat updates skip findViewById. icon_default
		// covers both the loading state and the failed-load state.
		if (mHolder == null) {
			mHolder = new Holder();

			mHolder.tvTitle = (TextView) findViewById(R.id.tv_title);
			mHolder.ivImage = (CircleNetworkImageView) findViewById(R.id.iv_pic);
			mHolder.ivImage.setDefaultImageResId(R.drawable.icon_default);
			mHolder.ivImage.setErrorImageResId(R.drawable.icon_default);
		}
		
		String text = mParams.getTitle();
		// A null or empty title collapses the view with GONE so it takes no space. For example, ""
		// hides the line, while any non-empty title makes it visible again and sets the text.
		if (text != null && !"".equals(text)) {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(text);
		} else {
			mHolder.tvTitle.setVisibility(View.GONE);
		}
		
		UIUtils.loadImage(mHolder.ivImage, mParams.getIconUrl());
	}

	private class Holder {
		TextView tvTitle;
		CircleNetworkImageView ivImage;
	}
}
