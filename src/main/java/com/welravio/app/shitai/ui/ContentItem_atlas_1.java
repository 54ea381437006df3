/*
 * Renders a picture-set content entry with a title, a date and one network image loaded through
 * Volley. Each updateView call takes the shared ImageLoader from the application object, looks the
 * child views up once into a Holder, and then fills them from the inherited mParams item.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.text.TextUtils;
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
import com.welravio.app.shitai.common.TimeUtil;

import java.util.Date;

public class ContentItem_atlas_1 extends BaseViewGroup<ContentItem> {
	/**
	 * Protected, so subclasses can reach the cached views.
	 */
	protected Holder mHolder;

	public ContentItem_atlas_1(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.content_item_atlas_1, this);
	}

	public ContentItem_atlas_1(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.content_item_atlas_1, this);
	}

	@Override
	public void updateView() {
		super.updateView();
		
		// The cast requires the application class to be MyApplication; any other Application class
		// throws ClassCastException here.
		ImageLoader imageLoader = ((MyApplication) getContext().getApplicationContext()).getImageLoader();
		
		if(mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.tv_title);
			mHolder.tvDate = (TextView) findViewById(R.id.tv_date);
			
			mHolder.ivPic = (NetworkImageView) findViewById(R.id.iv_content_item_diagram_pic);
			mHolder.ivPic.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.ivPic.setErrorImageResId(R.drawable.content_image_test);
		}
		String title = mParams.getTitle();
		if(title != null && !"".equals(title)) {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
		} else {
			mHolder.tvTitle.setVisibility(View.GONE);
		}
		
		// Image source order: getTitlethumbUrl if non-empty, else the first thumbnail URL if the
		// array exists, has entries and its first entry is non-empty, else the empty string, which
		// is passed on instead of null.
		String imageName = "";
		if(!TextUtils.isEmpty(mParams.getTitlethumbUrl())) {
			imageName = mParams.getTitlethumbUrl();
		}else if(mParams.getThumbUrls() != null && mParams.getThumbUrls().length > 0 && !TextUtils.isEmpty(mParams.getThumbUrls()[0])) {
			imageName = mParams.getThumbUrls()[0];
		}
		mHolder.ivPic.setImageUrl(imageName, imageLoader);
		
		String time = mParams.getDate();
		if(time != null && !"".equals(time)) {
			mHolder.tvDate.setVisibility(View.VISIBLE);
			// When TimeUtil.strToDate parses the string, the text comes from getStandardDate on
			// its millisecond value; when it returns null the raw string is shown unchanged,
			// whereas the news items hide an unparseable date.
			Date date = TimeUtil.strToDate(time);
			if(date != null) {
				String str = TimeUtil.getStandardDate(date.getTime());
				mHolder.tvDate.setText(str);
			} else {
				mHolder.tvDate.setText(time);
			}
			
		} else {
			mHolder.tvDate.setVisibility(View.GONE);
		}
		
	}
	class Holder {
		TextView tvTitle;
		TextView tvDate;
		NetworkImageView ivPic;
	}
	

}
