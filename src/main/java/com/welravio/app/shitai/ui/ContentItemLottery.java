/*
 * Binds a ContentItem to a lottery row with a category name, a description and a time, each read
 * straight from mParams. The child views are looked up on the first updateView call and cached in
 * a Holder. On each call with an item present, each text field is shown when its value is
 * non-empty and hidden with GONE when it is not.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.content.ContentItem;

public class ContentItemLottery extends BaseViewGroup<ContentItem> {

    /**
     * Null until the first updateView call, which fills it with the three text views.
     */
    private Holder mHolder;

    public class Holder {
        TextView tvCateName;
        TextView tvDesc;
        TextView tvTime;
    }

    public ContentItemLottery(Context context) {
        super(context);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.content_item_lottery, this);
    }

    public ContentItemLottery(Context context, AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.content_item_lottery, this);
    }

    @Override
    public void updateView() {
        super.updateView();

        // The Holder is built before the null check on mParams, so the views are cached even when
        // no item is set.
        if (mHolder == null) {
            mHolder = new Holder();
            mHolder.tvCateName = (TextView) findViewById(R.id.content_item_lottery_cate_name);
            mHolder.tvDesc = (TextView) findViewById(R.id.content_item_lottery_desc);
            mHolder.tvTime = (TextView) findViewById(R.id.content_item_lottery_time);
        }

        // When mParams is null, no view is touched, and each keeps the text and visibility from
        // the previous call.
        if (mParams != null) {
            String cateName = mParams.getCategoryName();
            // TextUtils.isEmpty treats null and empty the same, so both hide the category view.
            if (!TextUtils.isEmpty(cateName)) {
                mHolder.tvCateName.setText(cateName);
                mHolder.tvCateName.setVisibility(View.VISIBLE);
            } else {
                mHolder.tvCateName.setVisibility(View.GONE);
            }

            // The description text is the item's title.
            String desc = mParams.getTitle();
            if (!TextUtils.isEmpty(desc)) {
                mHolder.tvDesc.setText(desc);
                mHolder.tvDesc.setVisibility(View.VISIBLE);
            } else {
                mHolder.tvDesc.setVisibility(View.GONE);
            }

            // The date string is shown exactly as received, with no parsing or formatting.
            String time = mParams.getDate();
            if (!TextUtils.isEmpty(time)) {
                mHolder.tvTime.setText(time);
                mHolder.tvTime.setVisibility(View.VISIBLE);
            } else {
                mHolder.tvTime.setVisibility(View.GONE);
            }
        }
    }
}
