/*
 * Renders one video content entry: the constructors inflate the item layout into this view group,
 * and each updateView call reads the inherited mParams item and fills a title, a type tag, an
 * episode count and a thumbnail. The child views are looked up once, on the first updateView, and
 * cached in a Holder, so later calls for recycled items skip findViewById.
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
import com.welravio.app.shitai.utils.UIUtils;
import com.welravio.app.shitai.widget.RoundNetworkImageView;

public class ContentItemVod_1 extends BaseViewGroup<ContentItem> {

	private Holder mHolder;

	public ContentItemVod_1(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.content_item_vod_1, this);
	}

	public ContentItemVod_1(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.content_item_vod_1, this);
	}

	@Override
	public void updateView() {
		super.updateView();
		// The lazy lookup needs the layout to be inflated already, which both constructors do
		// before anything else.
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.tv_title);
			mHolder.ivImageShow = (RoundNetworkImageView) findViewById(R.id.iv_pic);
			mHolder.ivImageShow.setDefaultImageResId(R.drawable.content_image_test);
			mHolder.ivImageShow.setErrorImageResId(R.drawable.content_image_test);
			mHolder.tvNum = (TextView) findViewById(R.id.tv_num);
			mHolder.tvTag = (TextView) findViewById(R.id.tv_tag);
		}
		String title = mParams.getTitle();
		if (title != null) {
			mHolder.tvTitle.setText(title);
			mHolder.tvTitle.setVisibility(View.VISIBLE);
		} else {
			mHolder.tvTitle.setVisibility(View.GONE);
		}
		String tagType = mParams.getContentType();
		if(!TextUtils.isEmpty(tagType)) {
			mHolder.tvTag.setVisibility(View.VISIBLE);
			if(tagType.equals("video")) {
				mHolder.tvTag.setText("单集");
				mHolder.tvNum.setVisibility(View.GONE);
			} else if(tagType.equals("multiVideo")) {
				mHolder.tvTag.setText("多集");
				mHolder.tvNum.setVisibility(View.VISIBLE);
				if(mParams.getEpisodesDesc() != null) {
					mHolder.tvNum.setText(mParams.getEpisodesDesc());
				} else {
					mHolder.tvNum.setVisibility(View.GONE);
				}
			}
		} else {
			// INVISIBLE rather than GONE keeps the space of both badges, so an item with no type
			// is laid out the same as a typed one.
			mHolder.tvTag.setVisibility(View.INVISIBLE);
			mHolder.tvNum.setVisibility(View.INVISIBLE);
		}
		UIUtils.loadImage(mHolder.ivImageShow, mParams.getThumbUrls(), 0);
	}

	private class Holder {
		TextView tvTitle;
		RoundNetworkImageView ivImageShow;
		TextView tvNum;
		TextView tvTag;
	}
}
