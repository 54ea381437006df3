/*
 * A holder of a title and an icon URL that also keeps the Context it was given; loadIcon passes
 * that Context to Glide.with, so each load follows that context's lifecycle.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welravio.app.shitai.R;

/**
 * One cell of a PageGridView: a title and the URL of its icon.
 */
public class MyIconModel {

    private final Context mContext;
    private final String mTitle;
    private final String mIconUrl;

    public MyIconModel(Context context, String title, String iconUrl) {
        mContext = context;
        mTitle = title;
        mIconUrl = iconUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Loads the icon into the cell's image, showing icon_default until it arrives or if it fails.
     */
    public void loadIcon(ImageView imageView) {
        RequestOptions options = new RequestOptions().placeholder(R.drawable.icon_default)
                .error(R.drawable.icon_default);
        // Each call replaces any earlier load into the same ImageView, so a reused cell does not
        // keep showing an old icon.
        Glide.with(mContext).load(mIconUrl).apply(options).into(imageView);
    }
}
