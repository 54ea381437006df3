/*
 * Reuses the post row's layout and binding unchanged; its only difference is that
 * getDownloadCagegory reports "paikervideo" as the download category.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.util.AttributeSet;

public class ContentItemPaikeView extends ContentItemPostView {

	public ContentItemPaikeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContentItemPaikeView(Context context) {
		super(context);
	}

	@Override
	public void updateView() {
		super.updateView();
	}

	@Override
	public String getDownloadCagegory() {
		return "paikervideo";
	}
}
