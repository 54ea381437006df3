/*
 * Renders one menu entry as a grid cell with a title, an icon fetched through the application's
 * JSON image loader, and a new-content hint driven by a stored code. updateView reads the bound
 * MenuItem from mParams and an Integer position from the view tag. It caches the child view
 * lookups in a Holder on the first call. Checked state lives in mChecked and shows only as the
 * background color.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.menu.MenuItem;
import com.welravio.app.shitai.bean.menu.Params;
import com.welravio.app.shitai.common.PreferenceUtil;

public class MenuItemViewGrid extends BaseViewGroup<MenuItem> implements Checkable{

	private boolean mChecked = false;
	public MenuItemViewGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.menu_grid_item, this);
	}
	
	public MenuItemViewGrid(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.menu_grid_item, this);
	}

	private class Holder {
		TextView tvTitle;
		NetworkImageView ivLeft;
		View ivNewHint;
	}

	private Holder mHolder;

	@Override
	public void updateView() 
	{
		MyApplication app = (MyApplication)getContext().getApplicationContext();
		ImageLoader mImageLoader = app.getImageLoaderJson();
		
		// The first call only looks up the child views. Later calls set the default and error
		// icons, skipping the default one when Constants.APP_TYPE is 4.
		if (mHolder == null) {

			mHolder = new Holder();
			mHolder.tvTitle = (TextView) findViewById(R.id.text);
			mHolder.ivNewHint = (TextView) findViewById(R.id.hint);
			mHolder.ivLeft = (NetworkImageView) findViewById(R.id.image);
		}
		else
		{
			if (Constants.APP_TYPE != 4)
			{
				mHolder.ivLeft.setDefaultImageResId(R.drawable.icon_default);
			}
			mHolder.ivLeft.setErrorImageResId(R.drawable.icon_default);
		}
 

		String s = mParams.getTitle();

		if (s == null || s.equals("")) {
			mHolder.tvTitle.setVisibility(View.GONE);

		} else {
			mHolder.tvTitle.setVisibility(View.VISIBLE);
			mHolder.tvTitle.setText(mParams.getTitle());
 
		}


		    // The grid position must already be stored as an Integer tag; it chooses the image
		    // loading path below.
		    int pos = (Integer)getTag();
			
			s = mParams.getLeftIcon();

			if (s == null || s.equals("")) {
				
				mHolder.ivLeft.setVisibility(View.GONE);
			} else {
				mHolder.ivLeft.setVisibility(View.VISIBLE);
				if (Constants.APP_TYPE == 4)
				{
					// For APP_TYPE 4 the first cell loads through getImage, and every other cell
					// uses NetworkImageView's own request.
					if (pos == 0)
					{
						getImage(mImageLoader, s, mHolder.ivLeft);
					}
					else
					{
						mHolder.ivLeft.setImageUrl(s, mImageLoader);
					}
				}
				else 
				{
					mHolder.ivLeft.setImageUrl(s, mImageLoader);
				}
			}

			
			Params p = mParams.getTargetView().getParams();
		
			// Without target params there is no menu id to key the hint on, so the hint stays
			// hidden.
			if (p == null) {
				mHolder.ivNewHint.setVisibility(View.GONE);
			} 
			else 
			{

				// The hint is shown only when the stored code differs from the current one
				String menuId = mParams.getTargetView().getParams().getId();
				String localCode = PreferenceUtil.getInstance(getContext())
						.getString("preference_menu_hint_" + menuId);
				String code = mParams.getCode();
				
				// Example: menu id 12 uses key preference_menu_hint_12. With nothing stored, the
				// code is saved and the hint hidden, so a first sighting never shows it. A stored
				// v1 against a current v2 shows the hint. Because the stored value is not
				// rewritten here, the hint stays shown on every later update until the two match.
				if (TextUtils.isEmpty(code)) {
					mHolder.ivNewHint.setVisibility(View.GONE);
				} else {
					if (TextUtils.isEmpty(localCode)) {
						mHolder.ivNewHint.setVisibility(View.GONE);
						PreferenceUtil.getInstance(getContext()).setString(
								"preference_menu_hint_" + menuId, code);
					} else {

						if (localCode.equals(code)) {
							mHolder.ivNewHint.setVisibility(View.GONE);
						} else {
							mHolder.ivNewHint.setVisibility(View.VISIBLE);
						}

					}
				}
			}
		

	}

	@Override
	public boolean isChecked() {
		
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		
		// Only a real change repaints, so repeated setChecked(true) calls do nothing.
		if (mChecked != checked) 
		{
			mChecked = checked;
			if (mChecked) {
				setBackgroundColor(Color.parseColor("#99184754"));

			} else {
				setBackgroundColor(Color.TRANSPARENT);
			}
		}
		
	}

	@Override
	public void toggle() {
		
		setChecked(!mChecked);
	}

	/**
	 * Sets icon_default for both the loading and the error state. A maximum size of 0 by 0 asks
	 * Volley for the image without downscaling.
	 */
	private void getImage(ImageLoader loader, String url, ImageView v)
	{
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(v,
				R.drawable.icon_default, R.drawable.icon_default);
		loader.get(url, listener, 0, 0);
    }
	
	
}
