/*
 * Renders one user row with an avatar, name and relative time, bound from a User in mParams. The
 * first updateView caches the views and attaches a click listener to the avatar that opens that
 * user's personal centre. Each bind after that updates the avatar, name and time, hiding any field
 * whose value is missing.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.follow.User;
import com.welravio.app.shitai.common.TimeUtil;
import com.welravio.app.shitai.common.UiUtil;

import java.util.Date;

public class ContentItemUser extends BaseViewGroup<User> {

    public ContentItemUser(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.content_item_user, this);
    }

    public ContentItemUser(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.content_item_user, this);
    }

    @Override
    public void updateView() {
        super.updateView();
        // Casting the application context assumes the app's Application class is MyApplication.
        ImageLoader imageLoader = ((MyApplication) getContext().getApplicationContext()).getImageLoader();
        // Setup runs only once, so the rounding radius and the click listener are attached a
        // single time for the life of the view.
        if (mHolder == null) {
            mHolder = new Holder();
            mHolder.ivHead = (NetworkImageView) findViewById(R.id.content_user_list_image_iv);
            // The corner value comes from the follow_user_face_round dimension and is passed to
            // setRoundConer.
            mHolder.ivHead.setRoundConer(true, getContext().getResources().getDimension(R.dimen.follow_user_face_round));
            mHolder.ivHead.setOnClickListener(new View.OnClickListener() {                
                @Override
                public void onClick(View v) {
                    // mParams is read when the click happens, so the click goes to whichever user
                    // is bound at that moment, not to the first one.
                    String uid = mParams.getuid();
                    // An empty uid makes the click do nothing.
                    if (!TextUtils.isEmpty(uid)) {
                        UiUtil.JumpToPersonCenter(getContext(), uid);
                    }
                }
            });
            mHolder.tvName = (TextView) findViewById(R.id.content_user_list_name_tv);
            mHolder.tvTime = (TextView) findViewById(R.id.content_user_list_time_tv);
        }

        String imageName  = mParams.getuHead();
        // Unlike the post view, a missing head URL hides the avatar entirely instead of showing a
        // fallback image.
        if(imageName != null && !imageName.equals("")){
            mHolder.ivHead.setVisibility(View.VISIBLE);
            mHolder.ivHead.setVisibility(View.VISIBLE);
            mHolder.ivHead.setImageUrl(imageName, imageLoader);
        }else{
            mHolder.ivHead.setVisibility(View.GONE);
        }

        String userName = mParams.getuName();
        if (userName != null && !"".equals(userName)) {
            mHolder.tvName.setVisibility(View.VISIBLE);
            mHolder.tvName.setText(userName);
        } else {
            mHolder.tvName.setVisibility(View.GONE);
        }

        String time = mParams.getDate();
        // When the string does not parse, the view stays visible and keeps whatever text it
        // already had.
        if (!TextUtils.isEmpty(time)) {
            mHolder.tvTime.setVisibility(View.VISIBLE);
            Date date = TimeUtil.strToDate(time);
            if (date != null) {
                String str = TimeUtil.getStandardDate(date.getTime());
                mHolder.tvTime.setText(str);
            }
        } else {
            mHolder.tvTime.setVisibility(View.GONE);
        }
    }

    private class Holder {
        NetworkImageView ivHead;
        TextView tvName;
        TextView tvTime;

    }

    /**
     * Null until the first updateView fills it.
     */
    private Holder mHolder;
}
