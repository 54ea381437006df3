/*
 * Binds a ContentItem with a commodity into a cell showing title, first thumbnail, star rating,
 * formatted average price, description, distance from the stored GPS position, a "new" marker and
 * an optional theme label. The constructors only inflate the layout. updateView caches child views
 * in a Holder on its first call, then rebinds from mParams on each call. Apart from the title and
 * image, every field depends on getCommodity() being non-null; otherwise those views are left as
 * they were. Distance and the new marker read values that other code writes to PreferenceUtil.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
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

public class ContentItemImageAndTextView6 extends BaseViewGroup<ContentItem> {

    private Holder mHolder;

    public ContentItemImageAndTextView6(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.content_item_imageandtext_6, this);
    }

    public ContentItemImageAndTextView6(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.content_item_imageandtext_6, this);
    }

    @Override
    public void updateView() {
        super.updateView();

        ImageLoader imageLoader = ((MyApplication) getContext().getApplicationContext())
                .getImageLoader();

        if (null == mHolder) {
            mHolder = new Holder();
            // Lookups are scoped to this view's inflated layout, so these ids, named with "_3",
            // must exist in content_item_imageandtext_6.
            mHolder.tvTitle = (TextView) findViewById(R.id.content_imageandtext_3_title);
            mHolder.ivImageShow = (NetworkImageView) findViewById(R.id.content_imageandtext_3_image);
            // The default drawable shows while the network image loads.
            mHolder.ivImageShow.setDefaultImageResId(R.drawable.content_image_test);
            mHolder.ivNewHint = (ImageView) findViewById(R.id.content_imageandtext_3_image_new);
            mHolder.ratBar = (RatingBar) findViewById(R.id.content_imageandtext_3_ratingBar1);
            mHolder.tv1 = (TextView) findViewById(R.id.content_imageandtext_3_tv1);
            mHolder.tv2 = (TextView) findViewById(R.id.content_imageandtext_3_tv2);
            mHolder.tv3 = (TextView) findViewById(R.id.content_imageandtext_3_tv3);
            mHolder.tv4 = (TextView) findViewById(R.id.content_imageandtext_6_theme);
        }

        String title = mParams.getTitle();
        if (null != title && (!"".equals(title))) {
            mHolder.tvTitle.setVisibility(View.VISIBLE);
            mHolder.tvTitle.setText(title);
        } else {
            mHolder.tvTitle.setVisibility(View.GONE);
        }

        // A null or empty thumbnail array falls back to the default image, as in the other cells.
        String imageName = null != mParams.getThumbUrls() && mParams.getThumbUrls().length > 0
                ? mParams.getThumbUrls()[0] : null;

        if (imageName != null && !imageName.equals("")) {
            mHolder.ivImageShow.setVisibility(View.VISIBLE);
            mHolder.ivImageShow.setImageUrl(imageName, imageLoader);
        } else {
            mHolder.ivImageShow.setImageResource(R.drawable.content_image_test);
        }

        Commodity cmd = mParams.getCommodity();
        if (cmd != null) {
            // The star value from the commodity goes straight to setRating; the bar's own maximum
            // and step decide how it is drawn.
            mHolder.ratBar.setRating(cmd.getStar());
            // The average price format is loaded on every bind and must have a placeholder that
            // matches the type of getPrice().
            String priceText = String.format(
                    getContext().getResources().getString(R.string.average_price),
                    cmd.getPrice());
            mHolder.tv1.setText(priceText);
            mHolder.tv2.setText(cmd.getInfo());

            PreferenceUtil util = PreferenceUtil.getInstance(getContext());

            // The user's position is stored as text; distance is computed only when these two
            // strings and the commodity's coordinates are all non-empty.
            String lon = util.getString("preference_gps_lon");
            String lat = util.getString("preference_gps_lat");

            if (!TextUtils.isEmpty(lon) && !TextUtils.isEmpty(lat)
                    && !TextUtils.isEmpty(cmd.getLongitude()) && !TextUtils.isEmpty(cmd.getLatitude())) {
                // Arguments go in the order user longitude, user latitude, item longitude, item
                // latitude. Any value that is not numeric makes Double.parseDouble throw
                // NumberFormatException.
                double distance = MapUtil.GetShortDistance(Double.parseDouble(util
                        .getString("preference_gps_lon")), Double
                        .parseDouble(util.getString("preference_gps_lat")), Double
                        .parseDouble(cmd.getLongitude()), Double.parseDouble(cmd.getLatitude()));
                // MapUtil turns the raw distance value into the label text.
                mHolder.tv3.setText(MapUtil.getDistanceString(distance));
            } else {
                // When either position is missing, the distance label is removed from the layout.
                mHolder.tv3.setVisibility(View.GONE);
            }

            // This uses the same rule as the other cells: hidden if either date is missing, if the
            // item date does not parse, or if it is earlier than the install time. Otherwise it is
            // hidden only when a true flag is stored under the item id.
            String time = PreferenceUtil.getInstance(getContext()).getString(
                    "preference_key_install_date");
            String date = mParams.getDate();

            if (TextUtils.isEmpty(time) || TextUtils.isEmpty(date)) {
                mHolder.ivNewHint.setVisibility(View.GONE);
            } else {
                // The stored install time is epoch milliseconds in string form.
                Date installDate = new Date(Long.parseLong(time));
                Date dd = TimeUtil.strToDate(date);

                if (dd == null || installDate.compareTo(dd) > 0) {
                    mHolder.ivNewHint.setVisibility(View.GONE);
                } else {
                    String id = mParams.getId();
                    boolean flag = PreferenceUtil.getInstance(getContext()).getBoolean(id);

                    if (flag) {
                        mHolder.ivNewHint.setVisibility(View.GONE);
                    } else {
                        mHolder.ivNewHint.setVisibility(View.VISIBLE);
                    }
                }
            }
            
            // The theme comes from the item rather than the commodity, but it is still only
            // applied when a commodity is present.
            String theme = mParams.getTheme();
            if (!TextUtils.isEmpty(theme)){
                mHolder.tv4.setText(theme);
                mHolder.tv4.setVisibility(View.VISIBLE);
            }else{
                mHolder.tv4.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This holds the views found once in updateView.
     */
    private class Holder {
        NetworkImageView ivImageShow;
        TextView tvTitle;
        TextView tv1;
        TextView tv2;
        RatingBar ratBar;
        TextView tv3;
        TextView tv4;
        ImageView ivNewHint;
    }
}
