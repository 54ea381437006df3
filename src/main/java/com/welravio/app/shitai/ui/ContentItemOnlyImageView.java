/*
 * Renders a single image whose bound value is the image URL itself, loaded with the application's
 * Volley ImageLoader. The layout's title and follow views are always hidden, and a null or empty
 * URL hides the image too, leaving the row empty.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;

public class ContentItemOnlyImageView extends BaseViewGroup<String> {
	private Holder mHolder;

	public ContentItemOnlyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.content_item_only_image,
				this);
		// Marks the row clickable so it takes press events and shows its pressed state.
		setClickable(true);
	}

	public ContentItemOnlyImageView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.content_item_only_image,
				this);
		setClickable(true);
	}

	@Override
	public void updateView() {
		super.updateView();
		ImageLoader imageLoader = ((MyApplication) getContext()
				.getApplicationContext()).getImageLoader();

		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.content_image_list_item_title);
			mHolder.tvFollow = (TextView) findViewById(R.id.content_image_list_item_follow);
			mHolder.ivImage = (NetworkImageView) findViewById(R.id.content_image_list_item_image);
			mHolder.ivImage.setDefaultImageResId(R.drawable.content_image_test);
		}

		// Hidden on every update, since this row binds only a URL and has no text to show.
		mHolder.tvFollow.setVisibility(View.GONE);
		mHolder.tvTitle.setVisibility(View.GONE);

		String imageName = mParams;
		if (imageName != null && !imageName.equals("")) {
			mHolder.ivImage.setVisibility(View.VISIBLE);
			mHolder.ivImage.setImageUrl(imageName, imageLoader);
		} else {
			// Set to GONE here; a later non-empty URL makes the image visible again before
			// loading.
			mHolder.ivImage.setVisibility(View.GONE);
		}
	}

	private class Holder {
		TextView tvTitle;
		TextView tvFollow;
		NetworkImageView ivImage;
	}

}
