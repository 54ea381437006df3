/*
 * Binds a ContentItem into a card showing a title and the first thumbnail. When the item carries a
 * commodity, the card also shows its info text, its distance from the device position stored in
 * preferences, a "new" hint and a theme label. Child views are looked up once into a Holder, and
 * each updateView call then refills them from mParams, hiding views whose data is empty. The
 * distance and the hint read PreferenceUtil keys, so what they show depends on the GPS
 * coordinates, install time and per-id flags stored there.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.content.Commodity;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.common.MapUtil;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.common.TimeUtil;

import java.util.Date;

public class ContentItemImageAndTextView10 extends BaseViewGroup<ContentItem> {

	private Holder mHolder;

	public ContentItemImageAndTextView10(Context context) {
	    super(context);
	    
	    LayoutInflater.from(context).inflate(R.layout.content_item_imageandtext_10, this);   
    }
	
	public ContentItemImageAndTextView10(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    
	    LayoutInflater.from(context).inflate(R.layout.content_item_imageandtext_10, this);   
    }
	
	@Override
	public void updateView() {
		super.updateView();
		ImageLoader imageLoader = ((MyApplication)getContext().getApplicationContext()).getImageLoader();

		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView)findViewById(R.id.content_imageandtext_3_title);
			mHolder.ivImageShow = (NetworkImageView)findViewById(R.id.content_imageandtext_3_image);	
			// Volley shows this default while a URL loads or when the URL is empty. The fallback
			// branches below set the same drawable directly.
			mHolder.ivImageShow.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.ivNewHint = (ImageView)findViewById(R.id.content_imageandtext_3_image_new);
			
			mHolder.tv2 = (TextView)findViewById(R.id.content_imageandtext_3_tv2);
			mHolder.tv3 = (TextView)findViewById(R.id.content_imageandtext_3_tv3);
			mHolder.tv4 = (TextView)findViewById(R.id.content_imageandtext_6_theme);
		}	
		
		String title = mParams.getTitle();
		if(title != null && !"".equals(title)) {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
		} else {
			mHolder.tvTitle.setVisibility(View.GONE);
		}
		
		if(mParams.getThumbUrls() != null && mParams.getThumbUrls().length > 0) {
			// Only the first thumbnail is shown; an empty array falls back to the default image.
			String imageName = mParams.getThumbUrls()[0];
			if(imageName != null && !imageName.equals("")) {
				mHolder.ivImageShow.setVisibility(View.VISIBLE);
				mHolder.ivImageShow.setImageUrl(imageName, imageLoader);
			} else {
				mHolder.ivImageShow.setImageResource(R.drawable.content_image_test);
			}
		} else {
			mHolder.ivImageShow.setImageResource(R.drawable.content_image_test);
		}
		
		Commodity cmd = mParams.getCommodity();
		// Every commodity-dependent view is set only inside this block. For an item without a
		// commodity, tv2, tv3, the hint and the theme keep what the previous bind left.
		if(cmd != null) {
			mHolder.tv2.setText(cmd.getInfo());
			
			PreferenceUtil util = PreferenceUtil.getInstance(getContext());
			String lon = util.getString("preference_gps_lon");
			String lat = util.getString("preference_gps_lat");
			// All four coordinate strings must be non-empty, and Double.parseDouble needs each to
			// be numeric text. Both positions are passed as longitude first, then latitude, stored
			// position before item position.
			if (!TextUtils.isEmpty(lon) && !TextUtils.isEmpty(lat)
					&& !TextUtils.isEmpty(cmd.getLongitude()) && !TextUtils.isEmpty(cmd.getLatitude())) {
				double distance = MapUtil.GetShortDistance(
						Double.parseDouble(util.getString("preference_gps_lon")), Double.parseDouble(util.getString("preference_gps_lat")),
				Double.parseDouble(cmd.getLongitude()), Double.parseDouble(cmd.getLatitude()));			
				mHolder.tv3.setText(MapUtil.getDistanceString(distance));
			}else {
				mHolder.tv3.setVisibility(View.GONE);
			}
			
			String time = PreferenceUtil.getInstance(getContext()).getString("preference_key_install_date");
			String date = mParams.getDate();
			if (!TextUtils.isEmpty(time) && !TextUtils.isEmpty(date)) {
				// The install preference holds epoch milliseconds as text and must parse as a
				// long. Example: with an install time of 5000 ms and an item date parsing to 8000
				// ms, compareTo is negative, so the id flag decides. An item at 3000 ms gives a
				// positive result and hides the hint.
				Date installDate = new Date(Long.parseLong(time));
				Date dd = TimeUtil.strToDate(date);
				
				// Items dated before installation never show the new hint; neither do items whose
				// date cannot be parsed.
				if (dd == null || installDate.compareTo(dd) > 0) {
					mHolder.ivNewHint.setVisibility(View.GONE);
				}else {
					String id = mParams.getId();
					// A true boolean stored under the item's id keeps the hint hidden even for
					// content newer than installation.
					if (PreferenceUtil.getInstance(getContext()).getBoolean(id)) {
						mHolder.ivNewHint.setVisibility(View.GONE);
					}else {
						mHolder.ivNewHint.setVisibility(View.VISIBLE);
					}
				}				
			}else {
				mHolder.ivNewHint.setVisibility(View.GONE);
			}	
			
			String theme = mParams.getTheme();
			// An empty or null theme collapses the label; otherwise it is refilled and shown
			// again, which matters for reused views.
			if (!TextUtils.isEmpty(theme)) {
				mHolder.tv4.setText(theme);
				mHolder.tv4.setVisibility(View.VISIBLE);
			}else {
				mHolder.tv4.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Caches this card's child views; tv4 is the theme label and tv3 the distance text.
	 */
	private class Holder {
		TextView tvTitle;
		NetworkImageView ivImageShow;
		ImageView ivNewHint;
		TextView tv2;
		TextView tv3;
		TextView tv4;
	}
}
