/*
 * Shows one vote option as a labelled checkbox and mirrors the Checkable state onto that checkbox,
 * so a list in choice mode can drive it. The checkbox reference exists only after the first
 * updateView, which caches it in a Holder.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.summary.Item;

public class VoteItemView extends BaseViewGroup<Item> implements Checkable {

	private boolean mChecked = false;
	private Holder mHolder;

	public VoteItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.vote_list_item, this);
	}

	public VoteItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.vote_list_item, this);
	}

	private class Holder {
		 CheckBox voteRadio;
		 LinearLayout checkoutLayout;
	}

	@Override
	public void updateView() {
		super.updateView();
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.voteRadio = (CheckBox)  findViewById(R.id.summary_news_vote_checkbox);
			mHolder.checkoutLayout = (LinearLayout)  findViewById(R.id.summary_news_vote_layout);
		}

		// The layout is shown again first because an earlier bind with an empty title may have
		// hidden it.
		mHolder.checkoutLayout.setVisibility(View.VISIBLE);

		String s = mParams.getTitle();
		if (!TextUtils.isEmpty(s)) {
			mHolder.voteRadio.setVisibility(View.VISIBLE);
			mHolder.voteRadio.setText(s);
		} else {
			mHolder.checkoutLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean isChecked() {
		return this.mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		// Before the first updateView there is no checkbox, so the call is ignored and mChecked is
		// left unchanged.
		if (mHolder != null && mHolder.voteRadio != null) {
			if (this.mChecked != checked) {
				this.mChecked = checked;
				if (this.mChecked) {
					mHolder.voteRadio.setChecked(true);
				} else {
					mHolder.voteRadio.setChecked(false);

				}
			}
		}
	}

	@Override
	public void toggle() {
		// Goes through setChecked, so toggling also does nothing until the view has been bound.
		setChecked(!this.mChecked);
	}
}
