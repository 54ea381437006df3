/*
 * Renders one grid cell of the main index menu, with a title and an icon taken from the bound
 * MenuItem. Views are looked up once into a Holder on the first updateView. The icon view is given
 * the same drawable as both its default and its error image, so an empty icon and one that fails
 * to load show the same placeholder. Loading the icon URL is left to UIUtils.loadImage.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.menu.MenuItem;
import com.welravio.app.shitai.utils.UIUtils;

public class MainIndexMenuItemViewGrid extends BaseViewGroup<MenuItem>{

	private Holder mHolder;

	public MainIndexMenuItemViewGrid(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_main_index_menu_grid, this);
	}
	
	public MainIndexMenuItemViewGrid(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_main_index_menu_grid, this);
    }
	
	@Override
	public void updateView()
    {
        super.updateView();
        MyApplication app = (MyApplication) getContext().getApplicationContext();
        // Holder setup, including the default and error image IDs, happens only on the first bind.
        if (mHolder == null)
        {
            mHolder = new Holder();
            mHolder.tvTitle = (TextView) findViewById(R.id.find_menu_text);
            mHolder.ivImageShow = (NetworkImageView) findViewById(R.id.find_menu_image);
            mHolder.ivImageShow.setDefaultImageResId(R.drawable.icon_default);
            mHolder.ivImageShow.setErrorImageResId(R.drawable.icon_default);
        }
        // There is no null check on mParams here, unlike the follow rows. An item must be bound
        // before updateView runs, or this line throws.
        String title = mParams.getTitle();
        if (title != null && !title.equals(""))
        {
            mHolder.tvTitle.setVisibility(View.VISIBLE);
            mHolder.tvTitle.setText(mParams.getTitle());
        }
        else
        {
            mHolder.tvTitle.setVisibility(View.GONE);
        }
        String icon = mParams.getIcon();
        // The icon URL is passed on as is, whatever it holds, and UIUtils.loadImage decides what
        // to show.
        UIUtils.loadImage(mHolder.ivImageShow, icon);
    }

    private class Holder
    {
        TextView         tvTitle;
        NetworkImageView ivImageShow;
    }

}
