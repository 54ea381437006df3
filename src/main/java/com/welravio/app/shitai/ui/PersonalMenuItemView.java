/*
 * Binds a MenuItem to a personal-menu row that shows a title and an optional icon loaded with the
 * application's JSON image loader. Child lookups are cached in a Holder on the first updateView.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.menu.MenuItem;

public class PersonalMenuItemView extends BaseViewGroup<MenuItem> {
	public PersonalMenuItemView(Context context) {
		super(context);
		init(context);
		LayoutInflater.from(context).inflate(R.layout.personal_menu_list_item,
				this);

	}

	public PersonalMenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		LayoutInflater.from(context).inflate(R.layout.personal_menu_list_item,
				this);
	}

	/**
	 * Empty hook that both constructors call before inflating the layout.
	 */
	private void init(Context context) {

	}

	private class Holder {
		TextView tvTitle;
		NetworkImageView ivImageShow;
	}

	private Holder mHolder;

	@Override
	public void updateView() {
		MyApplication app = (MyApplication) getContext()
				.getApplicationContext();
		ImageLoader mImageLoader = app.getImageLoaderJson();

		if (mHolder == null) {

			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.tv_personal_menu_item_title);
			mHolder.ivImageShow = (NetworkImageView) findViewById(R.id.iv_personal_menu_item);
		}

		// An empty title leaves whatever text the view already held, so a reused row can keep an
		// earlier title. The icon, by contrast, is hidden when its URL is missing.
		if (!TextUtils.isEmpty(mParams.getTitle())) {
			mHolder.tvTitle.setText(mParams.getTitle());
		}


		String s = mParams.getLeftIcon();

		// Visibility is set in both branches because the same row may be rebound to items with and
		// without icons.
		if (s == null || s.equals("")) {
			mHolder.ivImageShow.setVisibility(View.GONE);
		} else {
			mHolder.ivImageShow.setVisibility(View.VISIBLE);
			mHolder.ivImageShow.setImageUrl(s, mImageLoader);
		}

	}
}
