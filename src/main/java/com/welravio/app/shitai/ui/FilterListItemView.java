/*
 * Draws one choice in FilterView's value and sub-value lists: the FilterValue's title and, when it
 * has an icon URL, an image loaded through the application's ImageLoader, each hidden when empty.
 * Being checked paints the theme colour behind the row, and unchecking makes it transparent.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.category.FilterValue;

public class FilterListItemView extends BaseViewGroup<FilterValue>
		implements Checkable {
	/**
	 * Application instance cast from the context; it supplies both the image loader and the
	 * resources for the checked colour.
	 */
	private MyApplication mApplication;
	private Holder mHolder;

	private boolean mChecked = false;

	public FilterListItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_filter_list_item,
				this);
		mApplication = (MyApplication) context.getApplicationContext();
	}

	public FilterListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_filter_list_item,
				this);
		mApplication = (MyApplication) context.getApplicationContext();

	}

	public void updateView() {
		super.updateView();

		// First bind only: looks up the children and hides the count text, which nothing in this
		// class shows again.
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.textView1);
			mHolder.tvNum = (TextView) findViewById(R.id.textView2);

			mHolder.tvNum.setVisibility(View.GONE);

			mHolder.ivImage = (NetworkImageView) findViewById(R.id.imageView1);
		}

		String title = mParams.getTitle();

		if (title == null || "".equals(title)) {
			mHolder.tvTitle.setVisibility(View.GONE);
		} else {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
		}
		
		String imageName = mParams.getIcon();

		// Hiding the image when there is no URL keeps a reused row from showing the previous
		// value's icon.
		if (imageName == null || imageName.equals("")) {			
			mHolder.ivImage.setVisibility(View.GONE);			
		} else {
			mHolder.ivImage.setVisibility(View.VISIBLE);
			mHolder.ivImage.setImageUrl(imageName, mApplication.getImageLoader());
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {

		// Repaints only on a real change; with single choice mode set on the lists, ListView calls
		// this on rows as the checked position moves.
		if (mChecked != checked) {
			mChecked = checked;

			if (mChecked) {
				setBackgroundColor(mApplication.getResources()
						.getColor(R.color.color_theme));
			} else {
				setBackgroundColor(Color.TRANSPARENT);
			}
		}

	}

	@Override
	public void toggle() {
		setChecked(!mChecked);

	}

	private class Holder {
		TextView tvTitle, tvNum;
		NetworkImageView ivImage;

	}
}
