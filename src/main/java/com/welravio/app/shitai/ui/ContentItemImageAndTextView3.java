/*
 * Binds a ContentItem into a card with a title and the first thumbnail. For an item with a
 * commodity, the card also shows its star rating, an average-price line, its info text, the
 * distance from the stored device position and a "new" hint. Child views are looked up on the
 * first updateView call and cached in a Holder; each later call rebinds from mParams and hides
 * views whose data is empty. The distance and hint logic read the GPS, install-time and per-id
 * values kept in PreferenceUtil.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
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

public class ContentItemImageAndTextView3 extends BaseViewGroup<ContentItem> {

	private Holder mHolder;

	public ContentItemImageAndTextView3(Context context) {
	    super(context);
	    
	    LayoutInflater.from(context).inflate(R.layout.content_item_imageandtext_3, this);   
    }
	
	public ContentItemImageAndTextView3(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    
	    LayoutInflater.from(context).inflate(R.layout.content_item_imageandtext_3, this);   
    }
	
	@Override
	public void updateView() {
		super.updateView();
		ImageLoader imageLoader = ((MyApplication)getContext().getApplicationContext()).getImageLoader();

		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView)findViewById(R.id.content_imageandtext_3_title);
			mHolder.ivImageShow = (NetworkImageView)findViewById(R.id.content_imageandtext_3_image);	
			// This is the placeholder Volley uses during a load or for an empty URL; the fallback
			// branches below apply the same drawable directly.
			mHolder.ivImageShow.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.ivNewHint = (ImageView)findViewById(R.id.content_imageandtext_3_image_new);
			
			mHolder.ratBar = (RatingBar)findViewById(R.id.content_imageandtext_3_ratingBar1);
			mHolder.tv1 = (TextView)findViewById(R.id.content_imageandtext_3_tv1);
			mHolder.tv2 = (TextView)findViewById(R.id.content_imageandtext_3_tv2);
			mHolder.tv3 = (TextView)findViewById(R.id.content_imageandtext_3_tv3);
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
		// Rating, price, info, distance and hint are updated only here. Without a commodity those
		// views keep the previous bind's content.
		if(cmd != null) {
			// The commodity star is applied as is, with no -1 check, unlike the follow view.
			mHolder.ratBar.setRating(cmd.getStar());
			
			// The average_price resource is fetched on every bind and used as a format pattern, so
			// cmd.getPrice() must match its specifier or String.format throws.
			String priceText = String.format(getContext().getResources().getString(R.string.average_price), cmd.getPrice());
			mHolder.tv1.setText(priceText);
			mHolder.tv2.setText(cmd.getInfo());
			
			PreferenceUtil util = PreferenceUtil.getInstance(getContext());
			String lon = util.getString("preference_gps_lon");
			String lat = util.getString("preference_gps_lat");
			// Distance needs both stored device coordinates and both commodity coordinates as
			// non-empty numeric text for Double.parseDouble. Longitude goes before latitude for
			// each point.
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
				// The install preference is epoch milliseconds as text. For example, an install
				// time of 2000 ms and an item parsed to 6000 ms give a negative compareTo, so the
				// id flag decides; an item at 1000 ms gives a positive result and hides the hint.
				Date installDate = new Date(Long.parseLong(time));
				Date dd = TimeUtil.strToDate(date);
				
				// Items dated before installation never show the new hint; neither do items whose
				// date cannot be parsed.
				if (dd == null || installDate.compareTo(dd) > 0) {
					mHolder.ivNewHint.setVisibility(View.GONE);
				}else {
					String id = mParams.getId();
					// A true boolean saved under the item's id keeps the hint hidden for content
					// newer than installation.
					if (PreferenceUtil.getInstance(getContext()).getBoolean(id)) {
						mHolder.ivNewHint.setVisibility(View.GONE);
					}else {
						mHolder.ivNewHint.setVisibility(View.VISIBLE);
					}
				}				
			}else {
				mHolder.ivNewHint.setVisibility(View.GONE);
			}	
		}
	}
	
	/**
	 * Per-instance cache of the card's child views: tv1 holds the price line, tv2 the info and tv3
	 * the distance.
	 */
	private class Holder {
		TextView tvTitle;
		NetworkImageView ivImageShow;
		ImageView ivNewHint;
		RatingBar ratBar;
		TextView tv1;
		TextView tv2;
		TextView tv3;
	}
}
