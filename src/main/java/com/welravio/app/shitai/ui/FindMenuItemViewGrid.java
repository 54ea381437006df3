/*
 * Binds a MenuItem to a grid cell showing its title and its left-icon image, each hidden when
 * empty. The image is fetched through the application's JSON image loader, which is looked up
 * again on every bind.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.menu.MenuItem;

public class FindMenuItemViewGrid extends BaseViewGroup<MenuItem> {
	
	private Holder mHolder;
	
	public FindMenuItemViewGrid(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.find_menu_grid_item, this);
	}
	
	public FindMenuItemViewGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
        		
		LayoutInflater.from(context).inflate(R.layout.find_menu_grid_item, this);
            
	}

	@Override
	public void updateView() {
		super.updateView();
		
		MyApplication app = (MyApplication)getContext().getApplicationContext();
		ImageLoader mImageLoader = app.getImageLoaderJson();

		// The first bind only looks up the children. The default and error placeholder images are
		// set on later binds of this view, and the default one is skipped when APP_TYPE is 4.
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.find_menu_text);
			mHolder.ivImageShow = (NetworkImageView) findViewById(R.id.find_menu_image);
		} else {
			if(Constants.APP_TYPE != 4) {
				mHolder.ivImageShow.setDefaultImageResId(R.drawable.icon_default);
			}
			mHolder.ivImageShow.setErrorImageResId(R.drawable.icon_default);
		}
		
		String title = mParams.getTitle();
		
		// Visibility is set on every bind, so a reused cell shows or hides the title according to
		// the current item.
		if (title == null || title.equals("")) {
			mHolder.tvTitle.setVisibility(View.GONE);
		} else {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(mParams.getTitle());
		}
		
		String leftIcon = mParams.getLeftIcon();

		// No icon URL hides the image entirely, so a reused cell does not show the previous item's
		// picture.
		if (leftIcon == null || leftIcon.equals("")) {			
			mHolder.ivImageShow.setVisibility(View.GONE);			
		} else {
			mHolder.ivImageShow.setVisibility(View.VISIBLE);
			mHolder.ivImageShow.setImageUrl(leftIcon, mImageLoader);
		}
		
	}
	
	private class Holder{
		TextView tvTitle;
		NetworkImageView ivImageShow;
	}
}
