/*
 * Displays one weather index row with an icon, name, hint and description. setParams stores the
 * values, and updateView copies them into child views that are looked up on the first call and
 * kept in a Holder. A null string or a zero icon skips that view, so it keeps its previous
 * content.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravio.app.shitai.R;

public class ContentItemWeatherExp extends LinearLayout {

	private Holder mHolder;
	private int mExpIcon;
	private String mExpName;
	private String mExpHint;
	private String mExpDes;
	
	public ContentItemWeatherExp(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_weather_exp_list, this);
	}

	public ContentItemWeatherExp(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.item_weather_exp_list, this);
	}
	
	/**
	 * Call before updateView; storing alone does not touch the views.
	 */
	public void setParams(int expIcon, String name, String hint, String des) {
		this.mExpIcon = expIcon;
		this.mExpName = name;
		this.mExpHint = hint;
		this.mExpDes = des;
	}
	
	public void updateView() {
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.itemIconImageView = (ImageView) findViewById(R.id.item_weather_exp_ct_icon);
			mHolder.itemExpNameTextView = (TextView) findViewById(R.id.item_weather_exp_ct_name);
			mHolder.itemExpHintTextView = (TextView) findViewById(R.id.item_weather_exp_ct_hint);
			mHolder.itemExpDesTextView = (TextView) findViewById(R.id.item_weather_exp_ct_des);
		}
		// Zero stands for no icon, since no valid resource id is zero.
		if (mExpIcon != 0) {
			mHolder.itemIconImageView.setImageResource(mExpIcon);
		}
		if (mExpName != null) {
			mHolder.itemExpNameTextView.setText(mExpName);
		}
		if (mExpHint != null) {
			mHolder.itemExpHintTextView.setText(mExpHint);
		}
		if (mExpDes != null) {
			mHolder.itemExpDesTextView.setText(mExpDes);
		}
	}
	
	private class Holder {
		ImageView itemIconImageView;
		TextView itemExpNameTextView;
		TextView itemExpHintTextView;
		TextView itemExpDesTextView;	
	}
}
