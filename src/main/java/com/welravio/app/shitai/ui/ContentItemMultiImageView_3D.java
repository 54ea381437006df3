/*
 * Renders a content item as a row with only a title and its first thumbnail, both rebound on every
 * updateView. The thumbnail name is used as a complete URL for the application's Volley
 * ImageLoader. The default drawable stands in when the array is null or empty, or when its first
 * name is null or empty.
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
import com.welravio.app.shitai.bean.content.ContentItem;

public class ContentItemMultiImageView_3D extends BaseViewGroup<ContentItem> {
	/**
	 * Holds just the two child views this layout binds; no counts or extra images are shown.
	 */
	class Holder {
		TextView tvTitle;
		NetworkImageView ivImage1;
	}

	private int rightMargin = 0;
	protected Holder mHolder;

	public ContentItemMultiImageView_3D(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.content_item_multiimage_3d, this);
	}

	public ContentItemMultiImageView_3D(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(
				R.layout.content_item_multiimage_3d, this);
	}

	@Override
	public void updateView() {
		super.updateView();
		ImageLoader imageLoader = ((MyApplication) getContext()
				.getApplicationContext()).getImageLoader();

		// The views are looked up once; title and image are bound on every update, so a reused
		// row shows its new item.
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.content_multiimage_list_item_title);
			mHolder.ivImage1 = (NetworkImageView) findViewById(R.id.content_multiimage_list_item_image1);
			mHolder.ivImage1
					.setDefaultImageResId(R.drawable.content_image_test);
		}

		// 显示标题，无标题时不占用空间
		String title = mParams.getTitle();
		// Null and the empty string both hide the title with GONE, so the image moves up into its
		// space.
		if (title != null && !"".equals(title)) {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
		} else {
			mHolder.tvTitle.setVisibility(View.GONE);
		}
		// 显示第一张图片
		if (mParams.getThumbUrls() != null && mParams.getThumbUrls().length > 0) {
			// Only index 0 is read; any further thumbnails are ignored.
			String imageName = mParams.getThumbUrls()[0];
			if (imageName != null && !imageName.equals("")) {
				// 第一张图片显示
				mHolder.ivImage1.setVisibility(View.VISIBLE);
				mHolder.ivImage1.setImageUrl(imageName, imageLoader);
			} else {
				// Shows the default drawable without changing visibility; no branch here hides
				// image1.
				mHolder.ivImage1.setImageResource(R.drawable.content_image_test);
			}
		} else {
			mHolder.ivImage1.setImageResource(R.drawable.content_image_test);
		}
	}
}
