/*
 * Renders a news entry: a title that falls back to the description, a formatted date, a
 * click-count line, a thumbnail and a play icon for video items. Child views are found on the
 * first updateView and cached in a Holder. Each later call only rebinds them from the inherited
 * mParams item, and every branch sets the view's visibility itself.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.common.TimeUtil;
import com.welravio.app.shitai.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ContentItem_news_1 extends BaseViewGroup<ContentItem> {

	private Holder mHolder;

	public ContentItem_news_1(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(
				R.layout.content_item_news_1, this);
	}

	public ContentItem_news_1(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.content_item_news_1, this);
	}

	@Override
	public void updateView() {
		super.updateView();
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.content_imageandtext_list_title_tv);
			mHolder.tvClick = (TextView) findViewById(R.id.content_imageandtext_list_click);
			mHolder.tvDate = (TextView) findViewById(R.id.content_imageandtext_list_date);
			mHolder.imageView = findViewById(R.id.content_imageandtext_list_image);
			mHolder.ivImageShow = (NetworkImageView) findViewById(R.id.content_imageandtext_list_image_iv);
			mHolder.ivImageShow.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.ivImageShow.setErrorImageResId(R.drawable.content_image_test);
			mHolder.ivImagePlayIcon = (ImageView) findViewById(R.id.contrent_iamgeandtext_list_icon_play);
		}
		String title = mParams.getTitle();
		// A null or empty title falls back to getDescription; if that is null too, the title is
		// made INVISIBLE, which keeps its space.
		if (TextUtils.isEmpty(title)) {
			title = mParams.getDescription();
		}
		if (title != null) {
			// The size comes from getTitleSize converted by UIUtils.getTextSize and is applied on
			// every bind, before the text.
			mHolder.tvTitle.setTextSize(UIUtils.getTextSize(mParams
					.getTitleSize()));
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
		} else {
			mHolder.tvTitle.setVisibility(View.INVISIBLE);
		}

		String date = mParams.getDate();
		if (date != null && !"".equals(date)) {
			mHolder.tvDate.setVisibility(View.VISIBLE);
			// Only a string that TimeUtil.strToDate parses is shown, reformatted with the pattern
			// yyyy-MM-dd; a non-empty but unparseable date hides the view.
			Date dd = TimeUtil.strToDate(date);
			if (dd != null) {
				// A new formatter is built on each bind, so no SimpleDateFormat instance is shared
				// between calls.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
						Locale.CHINESE);
				mHolder.tvDate.setText(format.format(dd));
			} else {
				mHolder.tvDate.setVisibility(View.GONE);
			}
			
		} else {
			mHolder.tvDate.setVisibility(View.GONE);
		}

		int clickCount = mParams.getClickCount();
		mHolder.tvClick.setVisibility(View.VISIBLE);
		// The text is the click_num string resource, a space, then the count; e.g. a count of 42
		// gives the label followed by " 42", and a count of 0 is still shown.
		mHolder.tvClick.setText(MyApplication.getInstance().getResources()
				.getString(R.string.click_num)
				+ " "
				+ clickCount);

		UIUtils.loadImage(mHolder.ivImageShow, mParams.getThumbUrls(), 0);

		String contentType = mParams.getContentType();
		// The play icon appears only for a content type equal to "video", compared
		// case-sensitively; null, empty or any other type hides it.
		if (TextUtils.isEmpty(contentType)) {
			mHolder.ivImagePlayIcon.setVisibility(View.GONE);
		} else if (contentType.equals("video")) { // 视频
			mHolder.ivImagePlayIcon.setVisibility(View.VISIBLE);
		} else {
			mHolder.ivImagePlayIcon.setVisibility(View.GONE);
		}

	}

	private class Holder {
		View imageView;
		TextView tvTitle;
		TextView tvDate;
		TextView tvClick;
		NetworkImageView ivImageShow;
		ImageView ivImagePlayIcon;
	}
}
