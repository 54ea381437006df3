/*
 * Renders one poll option with an avatar, name, introduction, vote count and a vote button. On its
 * first call, updateView caches the child views and wires the button's click to this view; after
 * that it rebinds the fields. A tap on the button passes the option's polling item id and this
 * row's Integer tag to the listener set through setOnPollActionListener.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.interfaces.InterfacePollItemSetListener;
import com.welravio.app.shitai.interfaces.OnPollingActionListener;
import com.welravio.app.shitai.utils.UIUtils;
import com.welravio.app.shitai.widget.CircleNetworkImageView;

public class ContentItemPollOption extends BaseViewGroup<ContentItem> implements View.OnClickListener, InterfacePollItemSetListener{
	private Holder mHolder;
	/**
	 * Receives vote taps; it is called without a null check when the button is pressed.
	 */
	private OnPollingActionListener listener;

	@Override
	public void setOnPollActionListener(OnPollingActionListener l) {
		listener = l;
	}

	public ContentItemPollOption(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.content_item_poll_option, this);

	}

	public ContentItemPollOption(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.content_item_poll_option, this);
	}

	@Override
	public void updateView() {
		super.updateView();

		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.ivHeadImage = (CircleNetworkImageView) findViewById(R.id.iv_pic);
			mHolder.tvName = (TextView) findViewById(R.id.tv_title);
			mHolder.tvIntroduce = (TextView) findViewById(R.id.tv_introduce);
			mHolder.tvPollNum = (TextView) findViewById(R.id.tv_poll_num);
			mHolder.tvPollButton = (TextView) findViewById(R.id.tv_poll_btn);
			mHolder.tvPollButton.setOnClickListener(this);
		}

		String title = mParams.getName();
		// The name and vote count are written only when non-empty, and the introduction only when
		// non-null; otherwise the view keeps its earlier text.
		if (!TextUtils.isEmpty(title)) {
			mHolder.tvName.setText(title);
		}
		String introduce = mParams.getIntroduce();
		if (introduce != null) {
			mHolder.tvIntroduce.setText(introduce);
		}
		String pollNum = mParams.getCurVoteNumber();
		if (!TextUtils.isEmpty(pollNum)) {
			// The count string gets the 票 suffix, e.g. "15" becomes "15票".
			mHolder.tvPollNum.setText(pollNum + "票");
		}
		UIUtils.loadImage(mHolder.ivHeadImage, mParams.getThumbUrl(), R.drawable.content_image_test2);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
			// The row's tag must already hold an Integer for the cast below, and the listener must
			// have been set before the button is pressed.
			case R.id.tv_poll_btn:
				// 如果是投票操作
				listener.onPollClick(mParams.getPollingItemId(), (Integer)getTag());

				break;
			default:
				break;
		}
	}

	private class Holder {
		CircleNetworkImageView ivHeadImage;
		TextView tvName;
		TextView tvIntroduce;
		TextView tvPollNum;
		TextView tvPollButton;
	}

}
