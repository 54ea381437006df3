/*
 * Renders a recommended news item as a row with a title, author, date, rounded thumbnail and a
 * play icon for videos. updateView caches the child views on its first call, then rebinds every
 * field. It hides the author and date when they are missing, and it greys the title when the
 * preferences record the item's id as already viewed. The thumbnail array is handed to
 * UIUtils.loadImage, and the view's default and error drawables are both set to the same
 * placeholder.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.common.TimeUtil;
import com.welravio.app.shitai.utils.UIUtils;
import com.welravio.app.shitai.widget.RoundNetworkImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ContentItemNewRecommend extends BaseViewGroup<ContentItem> {

	private class Holder {
		ImageView ivImagePlayIcon;
		RoundNetworkImageView ivImageShow;
		TextView tvTitle;
		TextView tvFrom;
		TextView tvDate;
	}

	private Holder mHolder;

	public ContentItemNewRecommend(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.content_item_news_recommend, this);
	}

	public ContentItemNewRecommend(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(
				R.layout.content_item_news_recommend, this);
	}

	@Override
	public void updateView() {
		super.updateView();
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.tv_title);
			mHolder.tvFrom = (TextView) findViewById(R.id.tv_from);
			mHolder.tvDate = (TextView) findViewById(R.id.tv_date);
			mHolder.ivImageShow = (RoundNetworkImageView) findViewById(R.id.iv_pic);
			mHolder.ivImageShow.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.ivImageShow.setErrorImageResId(R.drawable.content_image_test);
			mHolder.ivImagePlayIcon = (ImageView) findViewById(R.id.iv_play);
		}

		String title = mParams.getTitle();
		// An empty title falls back to the description, so an item with no title but a non-null
		// description still shows text.
		if (TextUtils.isEmpty(title)) {
			title = mParams.getDescription();
		}
		// Only null hides the title here; a title and description that are both empty arrive as ""
		// and show an empty visible line.
		if (title != null) {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
			// 如果是已经看过的资讯，做特殊处理
			String id = mParams.getId();
			// A true value stored under the item's id marks the item as viewed and draws the title
			// in the gray colour resource. Otherwise the fixed dark colour is set again, which a
			// reused row needs after it has shown a viewed item.
			if (PreferenceUtil.getInstance(getContext()).getBoolean(id)) {
				mHolder.tvTitle.setTextColor(getResources().getColor(R.color.gray));
			} else {
				mHolder.tvTitle.setTextColor(Color.parseColor("#333333"));
			}
		} else {
			// INVISIBLE keeps the title's space in the layout, unlike the GONE used for the author
			// and date.
			mHolder.tvTitle.setVisibility(View.INVISIBLE);
		};
		
		String from = mParams.getAuthor();
		if (!TextUtils.isEmpty(from)) {
			mHolder.tvFrom.setVisibility(View.VISIBLE);		
			mHolder.tvFrom.setText(from);
		} else {
			mHolder.tvFrom.setVisibility(View.GONE);
		}
		
		String date = mParams.getDate();
		if (!TextUtils.isEmpty(date)) {
			mHolder.tvDate.setVisibility(View.VISIBLE);
			Date dd = TimeUtil.strToDate(date);
			// A date that TimeUtil cannot parse hides the date view instead of showing the raw
			// text.
			if (dd != null) {
				// Reformats the date as a four-digit year, month and day joined by hyphens.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
				mHolder.tvDate.setText(sdf.format(dd));
			} else {
				mHolder.tvDate.setVisibility(View.GONE);
			}
		} else {
			mHolder.tvDate.setVisibility(View.GONE);
		}

		UIUtils.loadImage(mHolder.ivImageShow, mParams.getThumbUrls(), 0);

		String contentType = mParams.getContentType();
		// The play icon shows only when the content type equals "video" exactly; null, empty or
		// any other value hides it.
		if (TextUtils.isEmpty(contentType)) {
			mHolder.ivImagePlayIcon.setVisibility(View.GONE);
		} else if (contentType.equals("video")) {
			mHolder.ivImagePlayIcon.setVisibility(View.VISIBLE);
		} else {
			mHolder.ivImagePlayIcon.setVisibility(View.GONE);
		}

	}

}
