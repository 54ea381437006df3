/*
 * Behaves like ContentItemMultiImageView but hides the follow label after each update.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ContentImageMultiImageView2 extends ContentItemMultiImageView {
	
	public ContentImageMultiImageView2(Context context) {
		super(context);
	}

	public ContentImageMultiImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void updateView() {
		super.updateView();
		// This must run after super.updateView, which creates mHolder and may set this label's
		// visibility.
		mHolder.tvFollow.setVisibility(View.GONE);
	}
}
