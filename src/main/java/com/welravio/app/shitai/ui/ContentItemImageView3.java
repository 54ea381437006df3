/*
 * Binds a ContentItem to an image row with a title and a network thumbnail, and keeps the follow
 * text hidden. The layout is inflated in each constructor. The child views are cached in a Holder
 * on the first updateView call and bound from mParams on each call. onTouchEvent only logs each
 * touch action, then hands the event to the parent class.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.common.MyLog;

public class ContentItemImageView3 extends BaseViewGroup<ContentItem> {

    /**
     * Null until the first updateView call; after that it holds the child views so they are looked
     * up only once.
     */
    private Holder mHolder;

    private class Holder {
        TextView tvTitle;
        TextView tvFollow;
        NetworkImageView ivImage;
    }

    public ContentItemImageView3(Context context) {
        super(context);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.content_item_image_3, this);
    }

    public ContentItemImageView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.content_item_image_3, this);
    }

    @Override
    public void updateView() {
        super.updateView();

        // The cast requires the application context to be MyApplication, which owns the shared
        // Volley ImageLoader.
        final ImageLoader imageLoader = ((MyApplication) getContext().getApplicationContext()).getImageLoader();

        if (mHolder == null) {
            mHolder = new Holder();
            mHolder.tvTitle = (TextView) findViewById(R.id.content_image_list_item_title);
            mHolder.tvFollow = (TextView) findViewById(R.id.content_image_list_item_follow);

            mHolder.ivImage = (NetworkImageView) findViewById(R.id.content_image_list_item_image);
            // Registers the placeholder as NetworkImageView's default image; the empty-array
            // branch below clears the URL without setting a resource.
            mHolder.ivImage.setDefaultImageResId(R.drawable.content_image_test);
        }
        // Null and empty titles both hide the view with GONE; a later call with a title makes it
        // VISIBLE again.
        String title = mParams.getTitle();
        if (title != null && !"".equals(title)) {
            mHolder.tvTitle.setVisibility(View.VISIBLE);
            mHolder.tvTitle.setText(title);
        } else {
            mHolder.tvTitle.setVisibility(View.GONE);
        }

        // INVISIBLE hides the count text but keeps its space, so the row layout doesn't shift.
        mHolder.tvFollow.setVisibility(View.INVISIBLE);

        // With a null or empty URL array the placeholder image is shown.
        if (mParams.getThumbUrls() != null && mParams.getThumbUrls().length > 0) {
            String imageName = mParams.getThumbUrls()[0];
            // A null or empty first entry clears the request URL and also sets the placeholder
            // resource directly.
            if (imageName == null || imageName.equals("")) {
                mHolder.ivImage.setImageUrl(null, imageLoader);
                mHolder.ivImage.setImageResource(R.drawable.content_image_test);
            } else {
                // 设置网络图片
                mHolder.ivImage.setVisibility(View.VISIBLE);
                mHolder.ivImage.setImageUrl(imageName, imageLoader);
            }
        } else {
            mHolder.ivImage.setImageUrl(null, imageLoader);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The switch only logs; it has no effect on handling, because the result always comes from
        // super.onTouchEvent.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                MyLog.d("onTouchEvent  DOWN");
                break;
            case MotionEvent.ACTION_UP:
                MyLog.d("onTouchEvent UP");
                break;
            case MotionEvent.ACTION_MOVE:
                MyLog.d("onTouchEvent MOVE");
                break;
            default:
                MyLog.d("onTouchEvent default action=" + ev.getAction());
        }
        return super.onTouchEvent(ev);
    }
}
