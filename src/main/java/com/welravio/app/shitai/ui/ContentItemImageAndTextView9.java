/*
 * Binds a ContentItem into a smaller cell with title, first thumbnail, commodity description,
 * distance from the stored GPS position and a "new" marker. The constructors inflate the layout;
 * updateView fills a Holder of child views on its first call and then rebinds from mParams each
 * time. Description, distance and marker are set only when getCommodity() is non-null. Position,
 * install time and per-item flags come from PreferenceUtil, where other code must have stored
 * them.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.content.Commodity;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.common.MapUtil;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.common.TimeUtil;

import java.util.Date;

public class ContentItemImageAndTextView9 extends BaseViewGroup<ContentItem> {

    private Holder mHolder;

    public ContentItemImageAndTextView9(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.content_item_imageandtext_9, this);
    }

    public ContentItemImageAndTextView9(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.content_item_imageandtext_9, this);
    }

    @Override
    public void updateView() {
        super.updateView();

        ImageLoader imageLoader = ((MyApplication) getContext().getApplicationContext())
                .getImageLoader();

        // Only the views this cell uses are looked up; the ids are resolved inside
        // content_item_imageandtext_9.
        if (null == mHolder) {
            mHolder = new Holder();
            mHolder.tvTitle = (TextView) findViewById(R.id.content_imageandtext_3_title);
            mHolder.ivImageShow = (NetworkImageView) findViewById(R.id.content_imageandtext_3_image);
            mHolder.ivImageShow.setDefaultImageResId(R.drawable.content_image_test);
            mHolder.ivNewHint = (ImageView) findViewById(R.id.content_imageandtext_3_image_new);
            // tv1 here is bound to the layout's description view, not a numbered text field.
            mHolder.tv1 = (TextView) findViewById(R.id.content_imageandtext_3_desc);
            mHolder.tv3 = (TextView) findViewById(R.id.content_imageandtext_3_tv3);
        }

        String title = mParams.getTitle();
        if (null != title && (!"".equals(title))) {
            mHolder.tvTitle.setVisibility(View.VISIBLE);
            mHolder.tvTitle.setText(title);
        } else {
            mHolder.tvTitle.setVisibility(View.GONE);
        }

        // A null or empty thumbnail array falls back to the test drawable instead of indexing it.
        if (mParams.getThumbUrls() != null && mParams.getThumbUrls().length > 0) {
            String imageName = mParams.getThumbUrls()[0];

            if (imageName != null && !imageName.equals("")) {
                mHolder.ivImageShow.setVisibility(View.VISIBLE);
                mHolder.ivImageShow.setImageUrl(imageName, imageLoader);
            } else {
                mHolder.ivImageShow.setImageResource(R.drawable.content_image_test);
            }
        } else {
            mHolder.ivImageShow.setImageResource(R.drawable.content_image_test);
        }

        Commodity cmd = mParams.getCommodity();
        if (cmd != null) {
            // getInfo() fills the description line.
            mHolder.tv1.setText(cmd.getInfo());

            PreferenceUtil util = PreferenceUtil.getInstance(getContext());

            String lon = util.getString("preference_gps_lon");
            String lat = util.getString("preference_gps_lat");

            // All four coordinate strings must be non-empty. Each is then parsed with
            // Double.parseDouble, which throws on text that is not numeric.
            if (!TextUtils.isEmpty(lon) && !TextUtils.isEmpty(lat)
                    && !TextUtils.isEmpty(cmd.getLongitude()) && !TextUtils.isEmpty(cmd.getLatitude())) {
                // The argument order is user longitude, user latitude, item longitude, item
                // latitude.
                double distance = MapUtil.GetShortDistance(Double.parseDouble(util
                        .getString("preference_gps_lon")), Double
                        .parseDouble(util.getString("preference_gps_lat")), Double
                        .parseDouble(cmd.getLongitude()), Double.parseDouble(cmd.getLatitude()));
                mHolder.tv3.setText(MapUtil.getDistanceString(distance));
            } else {
                // Missing coordinates remove the distance label from the layout with GONE.
                mHolder.tv3.setVisibility(View.GONE);
            }

            String time = PreferenceUtil.getInstance(getContext()).getString(
                    "preference_key_install_date");
            String date = mParams.getDate();

            // The marker is hidden when either the stored install time or the item date is empty.
            if (TextUtils.isEmpty(time) || TextUtils.isEmpty(date)) {
                mHolder.ivNewHint.setVisibility(View.GONE);
            } else {
                // The install time is stored as epoch milliseconds in a string.
                Date installDate = new Date(Long.parseLong(time));
                Date dd = TimeUtil.strToDate(date);

                // Example: an item dated before the install time gives a positive compareTo and
                // stays unmarked. An item dated after it goes on to the per-id flag check.
                if (dd == null || installDate.compareTo(dd) > 0) {
                    mHolder.ivNewHint.setVisibility(View.GONE);
                } else {
                    String id = mParams.getId();
                    // A true flag stored under the item id hides the marker.
                    boolean flag = PreferenceUtil.getInstance(getContext()).getBoolean(id);

                    if (flag) {
                        mHolder.ivNewHint.setVisibility(View.GONE);
                    } else {
                        mHolder.ivNewHint.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * This holds the views looked up once in updateView.
     */
    private class Holder {
        NetworkImageView ivImageShow;
        TextView tvTitle;
        TextView tv1;
        TextView tv3;
        ImageView ivNewHint;
    }
}
