/*
 * Renders a content item row like the three-image layout, but without a separate right-hand image.
 * Thumbnail names are used directly as URLs for the Volley ImageLoader. updateView caches the
 * child views and the first image's right margin on its first call, then rebinds the title, counts
 * and images on every call. Three or more thumbnails show image1, image2 and image3; any smaller
 * count shows image1 only, so an item with exactly two thumbnails never shows its second one.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.content.ContentItem;

public class ContentItemMultiImageView2 extends BaseViewGroup<ContentItem> {
	class Holder {
		TextView tvTitle;
		TextView tvFollow;
		TextView tvClick;
		NetworkImageView ivImage1;
		NetworkImageView ivImage2;
		NetworkImageView ivImage3;
	}

	/**
	 * Original right margin of image1 from the inflated layout, kept because the single-image
	 * branch overwrites it with 0 on the same LayoutParams.
	 */
	private int rightMargin = 0;
	protected Holder mHolder;

	public ContentItemMultiImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.content_item_multiimage_2, this);
	}

	public ContentItemMultiImageView2(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(
				R.layout.content_item_multiimage_2, this);
	}

	@Override
	public void updateView() {
		super.updateView();
		ImageLoader imageLoader = ((MyApplication) getContext()
				.getApplicationContext()).getImageLoader();

		// First update only: the views are looked up and the margin is captured while it still
		// holds the layout's value.
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.content_multiimage_list_item_title);
			mHolder.tvFollow = (TextView) findViewById(R.id.content_multiimage_list_item_follow);
			mHolder.tvClick = (TextView) findViewById(R.id.content_multiimage_list_item_click);
			mHolder.ivImage1 = (NetworkImageView) findViewById(R.id.content_multiimage_list_item_image1);
			mHolder.ivImage1.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.ivImage2 = (NetworkImageView) findViewById(R.id.content_multiimage_list_item_image2);
			mHolder.ivImage2.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.ivImage3 = (NetworkImageView) findViewById(R.id.content_multiimage_list_item_image3);
			mHolder.ivImage3.setDefaultImageResId(R.drawable.content_image_test);
			// 为图片添加空隙
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)mHolder.ivImage1.getLayoutParams();
			rightMargin = param.rightMargin;
			
		}

		// 显示标题，无标题时不占用空间
		String title = mParams.getTitle();
		if (title != null && !"".equals(title)) {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
		} else {
			mHolder.tvTitle.setVisibility(View.GONE);
		}
		// 显示游览量
		int clickCount = mParams.getClickCount();
				mHolder.tvClick.setText(clickCount + " "
				+ getContext().getString(R.string.browser));
		// 显示收藏量
		int followCount = mParams.getFollowCount();
				// The label follows the count after one space, e.g. 7 gives "7 " plus the follow
				// string.
				mHolder.tvFollow.setText(followCount + " "
				+ getContext().getString(R.string.follow));
		// 显示第一张图片
		if (mParams.getThumbUrls() != null && mParams.getThumbUrls().length > 0) {
			String imageName = mParams.getThumbUrls()[0];
			if (imageName != null && !imageName.equals("")) {
				// 第一张图片显示
				mHolder.ivImage1.setVisibility(View.VISIBLE);
				// The name is passed to NetworkImageView as a complete URL, with no base URL
				// prepended.
				mHolder.ivImage1.setImageUrl(imageName, imageLoader);
			} else {
				mHolder.ivImage1.setImageResource(R.drawable.content_image_test);
			}

		}

		else {
			mHolder.ivImage1.setImageResource(R.drawable.content_image_test);
		}
		// 当有2到3张图片时显示第二第三张图片
		if (mParams.getThumbUrls() != null && mParams.getThumbUrls().length > 2) {
			// 显示第2张图片
			String imageName2 = mParams.getThumbUrls()[1];
			// This branch runs only with three or more names, since indexes 1 and 2 are both read;
			// names beyond index 2 are ignored.
			if (imageName2 != null && !imageName2.equals("")) {
				mHolder.ivImage2.setVisibility(View.VISIBLE);
				mHolder.ivImage2.setImageUrl(imageName2, imageLoader);
			} else {
				mHolder.ivImage2.setImageResource(R.drawable.content_image_test);
			}
			// 显示第3张图片
			String imageName3 = mParams.getThumbUrls()[2];
			if (imageName3 != null && !imageName3.equals("")) {
				mHolder.ivImage3.setVisibility(View.VISIBLE);
				mHolder.ivImage3.setImageUrl(imageName3, imageLoader);
			} else {
				mHolder.ivImage3.setImageResource(R.drawable.content_image_test);
			}
			LinearLayout.LayoutParams param  = (LinearLayout.LayoutParams)mHolder.ivImage1.getLayoutParams();
			// Puts back the layout's gap between image1 and the stacked pair.
			param.setMargins(0, 0, rightMargin, 0);
		} else {
			// 如果没有第二张图片，隐藏右边图片
			mHolder.ivImage2.setVisibility(View.GONE);
			// Reached for zero, one or two names; image1 then fills the row, so its right margin
			// is set to 0.
			mHolder.ivImage3.setVisibility(View.GONE);
			((LinearLayout.LayoutParams) mHolder.ivImage1.getLayoutParams()).setMargins(0, 0,
					0, 0);
		}
	}
}
