/*
 * Displays a gallery entry as a title, a description and a network image, using the
 * commodity_activity_imageandtext layout. updateView gets the ImageLoader from the application
 * object and caches four child views in a Holder on its first call. It then sets each view from
 * the GalleryItems in mParams. Empty fields collapse their view with GONE instead of leaving a
 * blank gap, and the follow label is hidden on every update.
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
import com.welravio.app.shitai.bean.summary.GalleryItems;

public class ContentActivityView extends BaseViewGroup<GalleryItems> {

	private Holder mHolder;

	public ContentActivityView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(
				R.layout.commodity_activity_imageandtext, this);
	}

	public ContentActivityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.commodity_activity_imageandtext, this);
	}

	@Override
	public void updateView() {
		super.updateView();

		// The cast assumes the application class is MyApplication. The loader it returns is passed
		// to setImageUrl below for the image request.
		ImageLoader imageLoader = ((MyApplication) getContext()
				.getApplicationContext()).getImageLoader();
		
		if (mHolder == null) {
			mHolder = new Holder();
			
			mHolder.tvTitle = (TextView) findViewById(R.id.content_imageandtext_list_title_tv);
			mHolder.tvFollow = (TextView) findViewById(R.id.content_imageandtext_list_follow);
			mHolder.tvDescription = (TextView) findViewById(R.id.content_imageandtext_list_description_tv);
			mHolder.ivImageShow = (NetworkImageView) findViewById(R.id.content_imageandtext_list_image_iv);
		}

		String text = mParams.getTitle();
		if (text != null && !"".equals(text)) {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(text);
		} else {
			mHolder.tvTitle.setVisibility(View.GONE);
		}

		text = mParams.getDescription();
		if (text != null && !"".equals(text)) {
			mHolder.tvDescription.setVisibility(View.VISIBLE);
			mHolder.tvDescription.setText(text);
		} else {
			mHolder.tvDescription.setVisibility(View.GONE);
		}
		
		// The follow label is part of this layout but is never shown for gallery entries.
		mHolder.tvFollow.setVisibility(View.GONE);

		String imageName = mParams.getImageUrl();
		// A null or empty URL hides the image entirely. Otherwise the view is made visible again,
		// because an earlier update may have hidden it.
		if (imageName != null && !imageName.equals("")) {
			mHolder.ivImageShow.setVisibility(View.VISIBLE);
			mHolder.ivImageShow.setImageUrl(imageName, imageLoader);
		} else {
			mHolder.ivImageShow.setVisibility(View.GONE);
		}
	}

	private class Holder {
		TextView tvTitle;
		TextView tvFollow;
		TextView tvDescription;
		NetworkImageView ivImageShow;
	}
}
