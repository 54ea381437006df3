/*
 * Shows one day of a weather forecast list. A caller first stores the date, icon resource,
 * temperature range, description and wind with setParams, then calls updateView to push them into
 * child views that are found once and cached in a Holder. A null string or a zero icon leaves the
 * matching view as it already was.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravio.app.shitai.R;

public class ContentItemWeather extends LinearLayout {
	
	private Holder mHolder;
	private String mDate;
	private int mWeatherIcon;
	private String mTemp;
	private String mDesc;
	private String mWind;
	
	/**
	 * Only stores the values; nothing on screen changes until updateView runs.
	 */
	public void setParams(String date, int weatherIcon, String temp, String desc, String wind) {
		this.mDate = date;
		this.mWeatherIcon = weatherIcon;
		this.mTemp = temp;
		this.mDesc = desc;
		this.mWind = wind;
	}
	
	public ContentItemWeather(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_weather_list, this);
	}
	
	public ContentItemWeather(Context context, AttributeSet attribute) {
		super(context, attribute);
		LayoutInflater.from(context).inflate(R.layout.item_weather_list, this);
	}
	
	public void updateView() {
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.itemDaTextView = (TextView) findViewById(R.id.item_weather_list_data);
			mHolder.itemIconImageView = (ImageView) findViewById(R.id.item_weather_list_icon);
			mHolder.itemTempTextView1 = (TextView) findViewById(R.id.item_weather_list_temp1);
			mHolder.itemTempTextView2 = (TextView) findViewById(R.id.item_weather_list_temp2);
			mHolder.itemDescTextView = (TextView) findViewById(R.id.item_weather_list_desc);
			mHolder.itemWindTextView = (TextView) findViewById(R.id.item_weather_list_wind);
		}
		if (mDate != null) {
			mHolder.itemDaTextView.setText(mDate);
		}
		
		// Zero is never a valid resource id, so it marks "no icon".
		if (mWeatherIcon != 0) {
			mHolder.itemIconImageView.setImageResource(mWeatherIcon);
		}
		
		if (mTemp != null) {
			// Expects a range such as "3~10"; a value without "~" leaves only one element and
			// the second field is cleared.
			String[] temp = mTemp.split("~");
			mHolder.itemTempTextView1.setText(temp[0]);
			mHolder.itemTempTextView2.setText(temp.length > 1 ? temp[1] : "");
		}
		
		// lay the description out vertically, one character per line
		if (mDesc != null && mDesc.length() > 0) {
			char[] descChar = mDesc.toCharArray();
			// Each character is followed by a newline except the last, e.g. "ABC" (length 3) gives
			// a 5-slot buffer holding 'A', '\n', 'B', '\n', 'C'.
			char[] descChar1 = new char[descChar.length * 2 - 1];
			for(int i =0; i < descChar.length; i++) {
				descChar1[i*2] = descChar[i];
				// Skips the newline after the last character: for "ABC" at i = 2 the index would
				// be 5, which is not below 5.
				if(i*2 + 1 < (descChar.length*2 - 1)) {
					descChar1[i*2 + 1] = '\n';
				}
			}
			mDesc = new String(descChar1);
			mHolder.itemDescTextView.setText(mDesc);
		}
		
		if(mWind != null) {
			mHolder.itemWindTextView.setText(mWind);
		}
	}
	private class Holder {
		TextView itemDaTextView;
		ImageView itemIconImageView;
		TextView itemTempTextView1;
		TextView itemTempTextView2;
		TextView itemDescTextView;
		TextView itemWindTextView;
	}
}
