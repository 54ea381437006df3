/*
 * Renders one content item as a list row with a title, click and follow counts, and up to three
 * thumbnails. updateView caches the child views in a Holder on its first call and records the
 * first image's right margin. On every call it rebinds the text and picks a layout from the
 * thumbnail count: three or more fill image1, image2 and image3; exactly two fill image1 and the
 * right-hand image; fewer leave image1 alone with no margin. FeedApi.getImageUrl joins each image
 * name to a base URL read from ConfigManager under "feed.pre.api.url", and the application's
 * Volley ImageLoader loads the result.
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
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.api.FeedApi;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.content.ContentItem;

public class ContentItemMultiImageView extends BaseViewGroup<ContentItem> {
	/**
	 * Child views are found once and reused on later updates, so findViewById is not repeated for
	 * a recycled row.
	 */
	class Holder {
		TextView tvTitle;
		TextView tvFollow;
		TextView tvClick;
		NetworkImageView ivImage1;
		NetworkImageView ivImage2;
		NetworkImageView ivImage3;
		NetworkImageView ivImage_right;

	}

	/**
	 * Right margin that image1 has in the inflated layout. The branches below write into that same
	 * LayoutParams object, so the original value must be kept here to restore it after a
	 * single-image item has set it to 0.
	 */
	private int rightMargin = 0;
	protected Holder mHolder;

	public ContentItemMultiImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context)
				.inflate(R.layout.content_item_multiimage, this);
	}

	public ContentItemMultiImageView(Context context) {
		super(context);
		LayoutInflater.from(context)
				.inflate(R.layout.content_item_multiimage, this);
	}

	@Override
	public void updateView() {
		super.updateView();
		ImageLoader imageLoader = ((MyApplication) getContext()
				.getApplicationContext()).getImageLoader();

		// True only on the first update, so the lookups and the margin capture below run once per
		// view instance.
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.content_multiimage_list_item_title);
			mHolder.tvFollow = (TextView) findViewById(R.id.content_multiimage_list_item_follow);
			mHolder.tvClick = (TextView) findViewById(R.id.content_multiimage_list_item_click);
			mHolder.ivImage1 = (NetworkImageView) findViewById(R.id.content_multiimage_list_item_image1);
			mHolder.ivImage1
					.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.ivImage_right = (NetworkImageView) findViewById(R.id.content_multiimage_list_item_image_right);
			mHolder.ivImage_right
					.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.ivImage2 = (NetworkImageView) findViewById(R.id.content_multiimage_list_item_image2);
			mHolder.ivImage2
					.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.ivImage3 = (NetworkImageView) findViewById(R.id.content_multiimage_list_item_image3);
			mHolder.ivImage3
					.setDefaultImageResId(R.drawable.content_image_test);
			// 为图片添加空隙
			LinearLayout.LayoutParams param;
			param = (LinearLayout.LayoutParams) mHolder.ivImage1
					.getLayoutParams();
			// Read before any branch has touched the margins, so it holds the layout's value
			// rather than a 0 written for a single-image item.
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

		// The count comes first, then one space, then a localized label, e.g. 12 becomes "12 "
		// followed by the browser string.
		mHolder.tvClick.setText(clickCount + " "
				+ getContext().getString(R.string.browser));

		// 显示收藏量
		int followCount = mParams.getFollowCount();

		mHolder.tvFollow.setText(followCount + " "
				+ getContext().getString(R.string.follow));

		// 显示左边图片：常用布局
		if (mParams.getThumbUrls() != null && mParams.getThumbUrls().length > 0) {
			String imageName = mParams.getThumbUrls()[0];
			if (imageName != null && !imageName.equals("")) {
				// 第一张图片显示
				mHolder.ivImage1.setVisibility(View.VISIBLE);
				// The base URL is looked up again for every image, and FeedApi.getImageUrl
				// combines it with the bare image name.
				String WalkbookFeedPreAPIURL = ConfigManager.instance()
						.getUrlById("feed.pre.api.url");
				mHolder.ivImage1.setImageUrl(
						FeedApi.getImageUrl(WalkbookFeedPreAPIURL, imageName),
						imageLoader);
			} else {
				mHolder.ivImage1
						.setImageResource(R.drawable.content_image_test);
			}

		}

		else {
			// A null or empty thumbnail array shows the default drawable in image1.
			mHolder.ivImage1.setImageResource(R.drawable.content_image_test);
		}
		// 显示右边图片：当有3张图片时采用左1右2布局，当有2张图片时采用左右布局
		if (mParams.getThumbUrls() != null && mParams.getThumbUrls().length > 2) {
			// 显示第2张图片
			String imageName2 = mParams.getThumbUrls()[1];
			// This branch runs only with three or more names, since indexes 1 and 2 are both read;
			// any names past index 2 are ignored.
			if (imageName2 != null && !imageName2.equals("")) {

				mHolder.ivImage2.setVisibility(View.VISIBLE);
				String WalkbookFeedPreAPIURL = ConfigManager.instance()
						.getUrlById("feed.pre.api.url");
				mHolder.ivImage2.setImageUrl(
						FeedApi.getImageUrl(WalkbookFeedPreAPIURL, imageName2),
						imageLoader);

			} else {
				mHolder.ivImage2
						.setImageResource(R.drawable.content_image_test);
			}
			// 显示第3张图片
			String imageName3 = mParams.getThumbUrls()[2];
			if (imageName3 != null && !imageName3.equals("")) {

				mHolder.ivImage3.setVisibility(View.VISIBLE);
				String WalkbookFeedPreAPIURL = ConfigManager.instance()
						.getUrlById("feed.pre.api.url");
				mHolder.ivImage3.setImageUrl(
						FeedApi.getImageUrl(WalkbookFeedPreAPIURL, imageName3),
						imageLoader);
			} else {
				mHolder.ivImage3
						.setImageResource(R.drawable.content_image_test);
			}
			mHolder.ivImage_right.setVisibility(View.GONE);
			LinearLayout.LayoutParams param;
			param = (LinearLayout.LayoutParams) mHolder.ivImage1
					.getLayoutParams();
			// Restores the captured right margin, which is the gap between image1 and the right
			// column.
			param.setMargins(0, 0, rightMargin, 0);
		} else if (mParams.getThumbUrls() != null
				&& mParams.getThumbUrls().length == 2) {
			// Exactly two names: the second goes into the single right-hand image, and the stacked
			// pair is hidden.
			mHolder.ivImage_right.setVisibility(View.VISIBLE);
			String imageName_right = mParams.getThumbUrls()[1];
			if (imageName_right != null && !imageName_right.equals("")) {

				mHolder.ivImage_right.setVisibility(View.VISIBLE);
				String WalkbookFeedPreAPIURL = ConfigManager.instance()
						.getUrlById("feed.pre.api.url");
				mHolder.ivImage_right.setImageUrl(FeedApi.getImageUrl(
						WalkbookFeedPreAPIURL, imageName_right), imageLoader);

			} else {
				mHolder.ivImage_right
						.setImageResource(R.drawable.content_image_test);
			}
			mHolder.ivImage2.setVisibility(View.GONE);
			mHolder.ivImage3.setVisibility(View.GONE);
			LinearLayout.LayoutParams param;
			param = (LinearLayout.LayoutParams) mHolder.ivImage1
					.getLayoutParams();
			param.setMargins(0, 0, rightMargin, 0);
		} else {
			// 如果没有第二张图片，隐藏右边图片
			mHolder.ivImage_right.setVisibility(View.GONE);
			mHolder.ivImage2.setVisibility(View.GONE);
			mHolder.ivImage3.setVisibility(View.GONE);
			LinearLayout.LayoutParams param;
			param = (LinearLayout.LayoutParams) mHolder.ivImage1
					.getLayoutParams();
			// Zero or one name: image1 stands alone, so its right margin is cleared.
			param.setMargins(0, 0, 0, 0);
		}
	}
}
