/*
 * Binds a ContentItem that carries a commodity into one list cell: title, first thumbnail,
 * deadline status, description, current price, struck-through former price, view count and a "new"
 * marker. The constructors inflate the layout and read two format strings once. updateView reads
 * mParams from the base class, caches the child views in a Holder on its first call, then rebinds
 * every field. Commodity text and the new marker are only touched when getCommodity() is non-null,
 * so with no commodity those views keep whatever they showed before.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.common.TimeUtil;

import java.util.Date;

public class ContentItemImageAndTextView4 extends BaseViewGroup<ContentItem> {

    /**
     * Null until the first updateView; after that every child lookup comes from here, so
     * findViewById runs once per instance.
     */
    private Holder mHolder;

    private String mOldPriceStr;
    private String mClickNumStr;

    public ContentItemImageAndTextView4(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.content_item_imageandtext_4, this);

        // Read once per instance and passed to String.format in updateView, so each resource needs
        // a placeholder that accepts the normal price and the click count respectively.
        mOldPriceStr = context.getResources().getString(R.string.old_price);
        mClickNumStr = context.getResources().getString(R.string.viewed_num);
    }

    public ContentItemImageAndTextView4(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.content_item_imageandtext_4, this);

        mOldPriceStr = context.getResources().getString(R.string.old_price);
        mClickNumStr = context.getResources().getString(R.string.viewed_num);
    }

    @Override
    public void updateView() {
        super.updateView();

        ImageLoader imageLoader = ((MyApplication) getContext().getApplicationContext())
                .getImageLoader();

        // The Holder is filled only once, so one-time settings such as the default image and the
        // strike-through paint flag also go here.
        if (null == mHolder) {
            mHolder = new Holder();
            mHolder.tvTitle = (TextView) findViewById(R.id.content_imageandtext_4_title);
            mHolder.ivImageShow = (NetworkImageView) findViewById(R.id.content_imageandtext_4_image);
            mHolder.ivImageShow.setDefaultImageResId(R.drawable.content_image_test);
            mHolder.ivNewHint = (ImageView) findViewById(R.id.content_imageandtext_4_image_new);
            mHolder.tv1 = (TextView) findViewById(R.id.content_imageandtext_4_tv1);
            mHolder.tv2 = (TextView) findViewById(R.id.content_imageandtext_4_tv2);
            mHolder.tv3 = (TextView) findViewById(R.id.content_imageandtext_4_tv3);
            mHolder.tv4 = (TextView) findViewById(R.id.content_imageandtext_4_tv4);
            // Setting the flag on the TextView's paint strikes through whatever text tv4 shows
            // later.
            mHolder.tv4.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            mHolder.tv5 = (TextView) findViewById(R.id.content_imageandtext_4_tv5);
        }

        String title = mParams.getTitle();
        // A null or empty title removes the title view with GONE, so the layout closes the gap
        // instead of leaving blank space.
        if (null != title && (!"".equals(title))) {
            mHolder.tvTitle.setVisibility(View.VISIBLE);
            mHolder.tvTitle.setText(title);
        } else {
            mHolder.tvTitle.setVisibility(View.GONE);
        }

        // Only the first thumbnail is used; an empty array falls back to the test drawable.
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

            // With an empty deadline, tv1 is not updated at all.
            if (!TextUtils.isEmpty(cmd.getDeadline())) {
                Date curDate = new Date();
                // " 24:00:00" is appended before parsing, so the comparison uses that time on the
                // deadline day rather than its start.
                Date deadDate = TimeUtil.strToDate(cmd.getDeadline() + " 24:00:00");
                // Checked before expiry, so any deadline string containing "2099" shows the
                // unlimited label in grey even when the parsed date is in the past.
                if (cmd.getDeadline().contains("2099")){
                    mHolder.tv1.setText(R.string.unlimited_duration);
                    mHolder.tv1.setTextColor(Color.parseColor("#666666"));
                }else if (curDate.compareTo(deadDate) == 1) {
                    mHolder.tv1.setText(R.string.pass_duration);
                    mHolder.tv1.setTextColor(Color.RED);
                } else {
                    mHolder.tv1.setText(cmd.getDeadline());
                    mHolder.tv1.setTextColor(Color.parseColor("#666666"));
                }
            }
            mHolder.tv2.setText(cmd.getInfo());
            // Concatenating with "" turns the price value into plain text with no currency or
            // format string.
            mHolder.tv3.setText("" + cmd.getPrice());
            String oldPrice = String.format(mOldPriceStr, cmd.getNormalPrice());
            mHolder.tv4.setText(oldPrice);

            String clickNum = String.format(mClickNumStr, mParams.getClickCount());
            mHolder.tv5.setText(clickNum);

            // The install date is stored as a string of epoch milliseconds, which is parsed with
            // Long.parseLong below.
            String time = PreferenceUtil.getInstance(getContext()).getString(
                    "preference_key_install_date");
            String date = mParams.getDate();

            // The new marker shows only when all of these hold: both dates are present, the item
            // date parses, the item date is not earlier than the install time, and no true flag is
            // stored under the item id.
            if (TextUtils.isEmpty(time) || TextUtils.isEmpty(date)) {
                mHolder.ivNewHint.setVisibility(View.GONE);
            } else {
                Date installDate = new Date(Long.parseLong(time));
                Date dd = TimeUtil.strToDate(date);

                // Example: if the app was installed after the item's date,
                // installDate.compareTo(dd) is positive and the marker stays hidden.
                if (dd == null || installDate.compareTo(dd) > 0) {
                    mHolder.ivNewHint.setVisibility(View.GONE);
                } else {
                    String id = mParams.getId();
                    // A true value stored in preferences under this item's id hides the marker.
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
     * These fields mirror the views found in the layout and are filled only in the first
     * updateView.
     */
    private class Holder {
        NetworkImageView ivImageShow;
        TextView tvTitle;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
        ImageView ivNewHint;
    }
}
