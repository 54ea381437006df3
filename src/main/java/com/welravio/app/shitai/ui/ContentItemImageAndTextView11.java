/*
 * Binds a ContentItem into a card showing a title and the first thumbnail. When a commodity is
 * present, the card also shows its info text, a formatted view count, the distance from the stored
 * device position and a "new" hint. The view-count pattern is read from resources in the
 * constructor, and the child views are cached in a Holder on the first updateView call. Later
 * calls only rebind from mParams. The distance and hint both come from PreferenceUtil values: the
 * stored GPS coordinates, the install time and a flag keyed by item id.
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

public class ContentItemImageAndTextView11 extends BaseViewGroup<ContentItem> {

	private Holder mHolder;
	/**
	 * The view-count format pattern is loaded once per instance, so each rebind only formats the
	 * count into it.
	 */
	private String mClickNumStr;

	public ContentItemImageAndTextView11(Context context) {
	    super(context);
	    
	    LayoutInflater.from(context).inflate(R.layout.content_item_imageandtext_11, this);
	    // Both constructors load the pattern right after inflating, so it is set before any
	    // updateView call uses it.
	    mClickNumStr = context.getResources().getString(R.string.viewed_num);
    }
	
	public ContentItemImageAndTextView11(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    
	    LayoutInflater.from(context).inflate(R.layout.content_item_imageandtext_11, this);
	    mClickNumStr = context.getResources().getString(R.string.viewed_num);
    }
	
	@Override
	public void updateView() {
		super.updateView();
		ImageLoader imageLoader = ((MyApplication)getContext().getApplicationContext()).getImageLoader();

		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView)findViewById(R.id.content_imageandtext_4_title);
			mHolder.ivImageShow = (NetworkImageView)findViewById(R.id.content_imageandtext_4_image);	
			// Volley falls back to this image while loading or when given an empty URL; the
			// branches below set the same drawable directly.
			mHolder.ivImageShow.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.ivNewHint = (ImageView)findViewById(R.id.content_imageandtext_4_image_new);
			
			mHolder.tv2 = (TextView)findViewById(R.id.content_imageandtext_4_tv2);
			mHolder.tv5 = (TextView)findViewById(R.id.content_imageandtext_4_tv5);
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
			// Only the first thumbnail is used; an empty array falls back to the default image.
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
		// Info, view count, distance and hint are refreshed only when a commodity exists;
		// otherwise those views keep what the previous bind left.
		if(cmd != null) {
			mHolder.tv2.setText(cmd.getInfo());			
			
			// The pattern must contain a specifier matching the type getClickCount returns, or
			// String.format throws.
			String clickNumText = String.format(mClickNumStr, mParams.getClickCount());
			mHolder.tv5.setText(clickNumText);
						
			PreferenceUtil util = PreferenceUtil.getInstance(getContext());
			String lon = util.getString("preference_gps_lon");
			String lat = util.getString("preference_gps_lat");
			// The distance is computed only when the stored device coordinates and the item
			// coordinates are all non-empty. Each string goes through Double.parseDouble, so it
			// must be numeric text. The arguments run longitude then latitude, device position
			// first.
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
				// The install time is stored as epoch-millisecond text. Example: an install time
				// of 10000 ms against an item parsed to 12000 ms gives a negative compareTo, so
				// the per-id flag decides; an item at 9000 ms hides the hint outright.
				Date installDate = new Date(Long.parseLong(time));
				Date dd = TimeUtil.strToDate(date);
				
				// Content older than installation never gets the new hint; neither does content
				// whose date cannot be parsed.
				if (dd == null || installDate.compareTo(dd) > 0) {
					mHolder.ivNewHint.setVisibility(View.GONE);
				}else {
					String id = mParams.getId();
					// A stored true under this item's id keeps the hint hidden even for content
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
	 * Child views cached per instance; tv5 is the view-count text and tv3 the distance text.
	 */
	private class Holder {
		TextView tvTitle;
		NetworkImageView ivImageShow;
		ImageView ivNewHint;
		TextView tv2;
		TextView tv3;
		TextView tv5;
	}
}
