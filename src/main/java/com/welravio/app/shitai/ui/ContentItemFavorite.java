/*
 * Shows a saved content item with a title, a type tag, a play badge, a date and a thumbnail, using
 * the content_item_favorite layout. updateView caches five child views in a Holder on its first
 * call and fills them from the ContentItem in mParams on every call. The content type sets both
 * the tag label, through UIUtils.getTagName, and whether the play icon appears. tvClick is written
 * twice: first with a click-count label, then the date step decides its final text and visibility.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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

public class ContentItemFavorite extends BaseViewGroup<ContentItem> {
	
	private Holder mHolder;

	public ContentItemFavorite(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.content_item_favorite, this);
	}

	public ContentItemFavorite(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.content_item_favorite, this);
	}
	
	@Override
	public void updateView() {
		super.updateView();
		
		if(mHolder == null){			
			mHolder = new Holder();
			mHolder.tvTitle = (TextView)findViewById(R.id.tv_title);
			mHolder.ivImageShow = (NetworkImageView)findViewById(R.id.iv_pic);
			mHolder.ivImageShow.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.ivImageShow.setErrorImageResId(R.drawable.content_image_test);
			mHolder.tvClick = (TextView)findViewById(R.id.tv_click);
			mHolder.tvTag = (TextView)findViewById(R.id.tv_tag);
			mHolder.ivPlay = findViewById(R.id.iv_play);
		}
		
		String text = mParams.getTitle();
		// Only null hides the title. An empty string keeps the view visible with blank text.
		if (text != null) {
			mHolder.tvTitle.setText(text);
			mHolder.tvTitle.setVisibility(View.VISIBLE);
		} else {
			mHolder.tvTitle.setVisibility(View.GONE);
		}
		
		String tag = mParams.getContentType();
		// A null type hides the tag and leaves ivPlay with whatever visibility it had before.
		if(tag != null){
			mHolder.tvTag.setVisibility(View.VISIBLE);
			mHolder.tvTag.setText(UIUtils.getTagName(tag));
			// "video" and "multiVideo" show the play badge, and any other type hides it.
			if(tag.equals("video")||tag.equals("multiVideo")){
				mHolder.ivPlay.setVisibility(View.VISIBLE);
			}else{
				mHolder.ivPlay.setVisibility(View.GONE);
			}
		}else{
			mHolder.tvTag.setVisibility(View.GONE);
		}
		
		int clickCount = mParams.getClickCount();
        mHolder.tvClick.setText(MyApplication.getInstance().getResources().getString(R.string.click_num) +" "+ clickCount);
		 
		String date = mParams.getDate();
		// If the date is empty, or TimeUtil.strToDate cannot parse it, tvClick is hidden. A parsed
		// date replaces the click-count text with the date in yyyy-MM-dd form.
		if (date != null && !"".equals(date)) {
			mHolder.tvClick.setVisibility(View.VISIBLE);
			Date dd = TimeUtil.strToDate(date);
			if (dd != null) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
						Locale.CHINESE);
				mHolder.tvClick.setText(dateFormat.format(dd));
			} else {
				mHolder.tvClick.setVisibility(View.GONE);
			}
		} else {
			mHolder.tvClick.setVisibility(View.GONE);
		}
		
		
		// The placeholder and error images set on the first update mean a missing or failed
		// thumbnail still shows content_image_test.
		UIUtils.loadImage(mHolder.ivImageShow, mParams.getThumbUrls(), 0);
	}
	
	private class Holder{
		TextView tvTitle;
		NetworkImageView ivImageShow;
		TextView tvClick;
		TextView tvTag;
		View ivPlay;
	}
}
