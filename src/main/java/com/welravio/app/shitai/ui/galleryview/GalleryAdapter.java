/*
 * Feeds a Gallery widget with one full-size image view per URL string, fetching each image through
 * the application's Volley ImageLoader. setData swaps the list and notifies observers so the
 * Gallery asks getCount and getView again. getView reuses a recycled MyImageView when it is given
 * one, and otherwise creates a new one that shows the bundled placeholder.
 */
package com.welravio.app.shitai.ui.galleryview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.android.volley.toolbox.ImageLoader;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {
    private Context context;

    private List<String> mItems;
    private MyApplication mApplication;
    private ImageLoader mImageLoader;

    /**
     * The list reference is stored, not copied, so later changes made to the caller's list show
     * through; the notify call makes the Gallery re-query its count and views.
     */
    public void setData(List<String> mItems) {
        this.mItems = mItems;
        notifyDataSetChanged();
    }

    public GalleryAdapter(Context context) {
        this.context = context;
        // The context's application must be a MyApplication, or this cast throws
        // ClassCastException.
        mApplication = (MyApplication) context.getApplicationContext();
        mImageLoader = mApplication.getImageLoader();

    }

    @Override
    public int getCount() {
        // A null list means no data has been set yet, and it reports zero items.
        return this.mItems != null ? this.mItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyImageView imageView = null;
        // instanceof is false for null, so a missing or foreign recycled view falls through to
        // creation.
        if (convertView instanceof MyImageView) {
            imageView = (MyImageView) convertView;
        }
        if (imageView == null) {
            imageView = new MyImageView(this.context);
            imageView.setImageResource(R.drawable.content_image_test);
        }

        imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        String url = this.mItems.get(position);

        if (url != null) {
            //using imageloader
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.content_image_test, R.drawable.content_image_test);
            // The 750 by 750 limits cap the decoded bitmap size, and the listener swaps the loaded
            // image into this view.
            mImageLoader.get(url, listener, 750, 750); // NOTE: if there's an error the default image will be used
        }

        return imageView;
    }

}
