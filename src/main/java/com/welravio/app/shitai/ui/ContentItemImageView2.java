/*
 * Shows one ContentItem as a list row with a title, a line of browse and follow counts, a network
 * thumbnail and a NEW badge. Each constructor inflates the layout. The first updateView call looks
 * up the child views and caches them in a Holder, so later calls only bind data from mParams. The
 * badge is decided in two stages that share one view: a date and click check that can show it and
 * return early, then a comparison of the item's code with a code stored in PreferenceUtil under a
 * key built from the item id.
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
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.common.TimeUtil;
import com.welravio.app.shitai.widget.HalfRoundNetworkImageView;

import java.util.Date;

public class ContentItemImageView2 extends BaseViewGroup<ContentItem> {

    /**
     * Stays null until the first updateView call, which fills it, so findViewById runs once per
     * instance and not on every bind.
     */
    private Holder mHolder;

    private class Holder {
        TextView tvTitle;
        TextView tvFollow;
        HalfRoundNetworkImageView ivImage;
        ImageView ivNewHint;// 是否是新内容的标示
    }

    public ContentItemImageView2(Context context) {
        super(context);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.content_item_image_2, this);
    }

    public ContentItemImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.content_item_image_2, this);
    }

    @Override
    public void updateView() {
        super.updateView();
        // The ImageLoader comes from the application object, so the cast needs the application
        // context to be a MyApplication.
        final ImageLoader imageLoader = ((MyApplication) getContext().getApplicationContext()).getImageLoader();

        if (mHolder == null) {
            mHolder = new Holder();
            mHolder.tvTitle = (TextView) findViewById(R.id.content_video_image_list_item_title);
            mHolder.tvFollow = (TextView) findViewById(R.id.content_video_image_list_item_follow);

            mHolder.ivImage = (HalfRoundNetworkImageView) findViewById(R.id.content_video_image_list_item_image);
            // Sets the placeholder as the view's default image; the branches below that clear the
            // URL also set this resource directly.
            mHolder.ivImage.setDefaultImageResId(R.drawable.content_image_test);
            mHolder.ivNewHint = (ImageView) findViewById(R.id.content_video_image_list_item_new_hint);
        }
        // A null or empty title hides the view with GONE, so it doesn't keep a title set by an
        // earlier call.
        String title = mParams.getTitle();
        if (title != null && !"".equals(title)) {
            mHolder.tvTitle.setVisibility(View.VISIBLE);
            mHolder.tvTitle.setText(title);
        } else {
            mHolder.tvTitle.setVisibility(View.GONE);
        }

        int followCount = mParams.getFollowCount();
        int clickCount = mParams.getClickCount();
        // The line always starts with the click count, and the follow part is added only when it
        // is positive. For example, 12 clicks and 3 follows give "12 <browser> 3 <follow>", while
        // 12 clicks and 0 follows give "12 <browser>".
        StringBuilder str = new StringBuilder();
        str.append(clickCount + " " + getContext().getString(R.string.browser));
        if (followCount > 0) {
            str.append(" ");
            str.append(followCount + " " + getContext().getString(R.string.follow));
        }

        mHolder.tvFollow.setText(str.toString());

        if (mParams.getThumbUrls() != null && mParams.getThumbUrls().length > 0) {
            String imageName = mParams.getThumbUrls()[0];
            // Only the first URL is used. A null or empty first entry clears the request URL and
            // then sets the placeholder resource, which is the same thing done when the array is
            // null or empty.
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
            mHolder.ivImage.setImageResource(R.drawable.content_image_test);
        }

        // 设置最新 Hint
        // 如果安装时间大于内容时间则不提示
        String installDate = PreferenceUtil.getInstance(getContext()).getString("preference_key_install_date");
        String contentDate = mParams.getDate();
        // Both dates must be non-empty. The stored install value is read with Long.parseLong as a
        // millisecond timestamp, so a stored value that isn't numeric throws NumberFormatException
        // here.
        if (!TextUtils.isEmpty(installDate) && !TextUtils.isEmpty(contentDate)) {
            Date dateInstallDate = new Date(Long.parseLong(installDate));
            Date dateContentDate = TimeUtil.strToDate(contentDate);
            // compareTo > 0 means the install time is strictly later than the content date. For
            // example, an install at 10:00 and content from 09:00 hide the badge, while equal
            // times go on to the click check.
            if (dateInstallDate.compareTo(dateContentDate) > 0) {
                mHolder.ivNewHint.setVisibility(View.GONE);
            } else {
                // 如果此内容已经被点击过则不提示
                final String contentId = mParams.getId();
                // The click flag is a boolean stored under the bare content id, with no prefix,
                // unlike the code key used below.
                boolean isClick = PreferenceUtil.getInstance(getContext()).getBoolean(contentId);
                if (!isClick) {
                    mHolder.ivNewHint.setVisibility(View.VISIBLE);
                    // This return skips the code comparison, so an unclicked item newer than the
                    // install keeps the badge whatever code is stored.
                    return;
                } else {
                    mHolder.ivNewHint.setVisibility(View.GONE);
                }
            }
        } else {
            mHolder.ivNewHint.setVisibility(View.GONE);
        }

        // Reached only when the date and click stage hid the badge; this stage can show it again.
        String preferenceCode = PreferenceUtil.getInstance(getContext()).getString("preference_video_hint_" + mParams.getId());
        String nowCode = mParams.getCode();
        if (TextUtils.isEmpty(nowCode)) {// 当前的 code 返回数据是空则 NEW 为不显示状态
            mHolder.ivNewHint.setVisibility(View.GONE);
        } else {
            // 如果本地存储的还是空那么就设置一个进去，并且不显示 NEW 标签
            if (TextUtils.isEmpty(preferenceCode)) {
                mHolder.ivNewHint.setVisibility(View.GONE);
                // The first code seen is only recorded, and the badge stays hidden. This method
                // never overwrites a stored code, so a differing code shows the badge on every
                // call until the stored value changes.
                PreferenceUtil.getInstance(getContext()).setString("preference_video_hint_" + mParams.getId(), nowCode);
            } else {
                if (preferenceCode.equals(nowCode)) {// 如果相等则不显示
                    mHolder.ivNewHint.setVisibility(View.GONE);
                } else {// 不相等则显示
                    mHolder.ivNewHint.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
