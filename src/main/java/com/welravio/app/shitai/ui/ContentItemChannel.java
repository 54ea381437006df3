/*
 * Shows a channel entry with an image, a title and a description, using the content_item_channel
 * layout. The ViewHolder gets its fields from ButterKnife.bind when it is constructed over this
 * view. updateView creates the holder once, then loads the image and writes both texts from the
 * ChannelItem in mParams.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.channel.ChannelItem;
import com.welravio.app.shitai.utils.UIUtils;

public class ContentItemChannel extends BaseViewGroup<ChannelItem> {
	
	private ViewHolder mHolder;

	private Context mContext;

	public ContentItemChannel(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.content_item_channel, this);
	}

	 public ContentItemChannel(Context context, AttributeSet attrs) {
            super(context, attrs);
            mContext = context;
            LayoutInflater.from(context).inflate(
                            R.layout.content_item_channel, this);
    }

    @Override
    public void updateView() {
            super.updateView();

            if (mHolder == null) {
            // Binding needs the layout to be inflated already, which both constructors do.
            mHolder = new ViewHolder(this);
            }
            
            // The texts are set without null checks, so a null title or description leaves its
            // TextView empty.
            UIUtils.loadImage(mHolder.mIvPic, mParams.getImageUrl());
			mHolder.mTvTitle.setText(mParams.getTitle());
			mHolder.mTvDescript.setText(mParams.getDescription());
    }

    static class ViewHolder {
			@Bind(R.id.iv_pic)
			NetworkImageView mIvPic;

			@Bind(R.id.tv_title)
			TextView mTvTitle;

			@Bind(R.id.tv_descript)
			TextView mTvDescript;

            ViewHolder(View view) {
                    ButterKnife.bind(this, view);
            }

    }
}
