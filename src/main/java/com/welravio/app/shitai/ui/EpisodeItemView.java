/*
 * Shows one entry of an episode list and acts as a Checkable, so a list in choice mode can mark it
 * checked. updateView binds the episode label, subtitle and playable state from the inherited
 * mParams item, caching the child views in a Holder on first use. setChecked and toggle turn the
 * checked flag into the selected state of both text views and the container.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.summary.EpisodeItem;

public class EpisodeItemView extends BaseViewGroup<EpisodeItem> implements Checkable {

	private Holder mHolder;
	private boolean mChecked = false;

	public EpisodeItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.episode_list_item, this);
	}

	public EpisodeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.episode_list_item, this);
	}

	@Override
	public void updateView() {
		super.updateView();
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvEpisode = (TextView) findViewById(R.id.iv_episode_item_time);
			mHolder.tvTitle = (TextView) findViewById(R.id.iv_episode_item_name);
            mHolder.view=(LinearLayout) findViewById(R.id.ll_episode_list_item);
		}
		
		// Without a time, the label is built from the view's tag, which must be an Integer
		// position: tag 0 gives " No.1 ", and a missing tag gives " No.?".
		if(TextUtils.isEmpty(mParams.getTime())) {
			Integer pos = (Integer)getTag();
			if(pos != null) {
				mHolder.tvEpisode.setText(" No." + (pos + 1) + " ");
			} else {
				mHolder.tvEpisode.setText(" No.?");
			}
		} else {
			mHolder.tvEpisode.setText(mParams.getTime());
		}

		String title = mParams.getSubtitle();
		if (title != null && !"".equals(title)) {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(title);
		} else {
			mHolder.tvTitle.setVisibility(View.GONE);
		}

		// isPlay decides the enabled state of both text views, and each branch sets it explicitly,
		// so a rebound row takes the new item's value.
		if(mParams.isPlay()) {
			mHolder.tvEpisode.setEnabled(true);
			mHolder.tvTitle.setEnabled(true);
		} else {
			mHolder.tvEpisode.setEnabled(false);
			mHolder.tvTitle.setEnabled(false);
		}
		
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	/**
	 * Works only after updateView has run once, because it uses the cached Holder; a call that
	 * does not change the flag returns without touching the views.
	 */
	@Override
	public void setChecked(boolean checked) {
		if (mChecked != checked) {
			mChecked = checked;
			if (mChecked) {
				mHolder.tvEpisode.setSelected(true);
				mHolder.tvTitle.setSelected(true);
                mHolder.view.setSelected(true);
			} else {
				mHolder.tvEpisode.setSelected(false);
				mHolder.tvTitle.setSelected(false);
                mHolder.view.setSelected(false);
			}
		}
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);

	}

	private class Holder {
		TextView tvEpisode;
		TextView tvTitle;
        LinearLayout view;
	}
}
