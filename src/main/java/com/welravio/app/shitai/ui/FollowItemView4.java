/*
 * Renders a compact reply row with avatar, author name, time and reply text from the bound
 * FollowItem. The Holder is set up on the first updateView only, together with the avatar's
 * rounded corners, default image and click handler. Later binds just refresh visibility and text.
 * Tapping the avatar opens the personal centre of whichever user is bound when the tap happens.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.follow.FollowItem;
import com.welravio.app.shitai.bean.follow.User;
import com.welravio.app.shitai.common.TimeUtil;
import com.welravio.app.shitai.common.UiUtil;

import java.util.Date;

public class FollowItemView4 extends BaseViewGroup<FollowItem>
{

    /**
     * Lazily built in updateView and reused, so the click listener is attached once per view.
     */
    private Holder mHolder;

    public FollowItemView4(Context context)
    {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.follow_list_item4, this);
    }

    public FollowItemView4(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.follow_list_item4, this);
    }

    @Override
    public void updateView()
    {
        super.updateView();
        MyApplication app = ((MyApplication) getContext().getApplicationContext());
        ImageLoader mImageLoader = app.getImageLoader();
        if (mHolder == null)
        {
            mHolder = new Holder();
            mHolder.ivHead = (NetworkImageView) findViewById(R.id.help_follow_list_image_iv);
            // The corner radius comes from a dimension resource, already in pixels.
            mHolder.ivHead.setRoundConer(true, getContext().getResources().getDimension(R.dimen.follow_user_face_round));
            mHolder.ivHead.setDefaultImageResId(R.drawable.ic_user);
            mHolder.ivHead.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // mParams is read at click time rather than captured, so after the row is
                    // rebound the tap follows its current data. A row with no user ignores the
                    // tap.
                    User user = mParams.getUser();
                    if (user != null)
                    {
                    	UiUtil.JumpToPersonCenter(getContext(), user.getuid());
                    }
                }
            });
            mHolder.tvUserName = (TextView) findViewById(R.id.help_follow_list_username);
            mHolder.tvRelay = (TextView) findViewById(R.id.help_follow_list_reply);
            mHolder.tvTime = (TextView) findViewById(R.id.help_follow_list_time);
        }
        if (mParams != null)
        {
            User user = mParams.getUser();
            if (user != null)
            {
                String imageName = user.getuHead();
                // Unlike FollowItemView2, a null or empty avatar URL hides the image view instead
                // of falling back to the default image.
                if (imageName != null && !imageName.equals(""))
                {
                    mHolder.ivHead.setVisibility(View.VISIBLE);
                    mHolder.ivHead.setImageUrl(imageName, mImageLoader);
                }
                else
                {
                    mHolder.ivHead.setVisibility(View.GONE);
                }
                String username = mParams.getUser().getuName();
                if (username != null && !"".equals(username))
                {
                    mHolder.tvUserName.setVisibility(View.VISIBLE);
                    mHolder.tvUserName.setText(username);
                }
                else
                {
                    mHolder.tvUserName.setVisibility(View.GONE);
                }
            }
            else
            {
                mHolder.tvUserName.setVisibility(View.GONE);
            }
            // Same date handling as the other follow rows: a parseable string is reformatted
            // through TimeUtil, and an unparseable one is shown raw.
            String time = mParams.getDate();
            if (time != null && !"".equals(time))
            {
                mHolder.tvTime.setVisibility(View.VISIBLE);
                Date date = TimeUtil.strToDate(time);
                if (date != null)
                {
                    String standarddate = TimeUtil.getStandardDate(date.getTime());
                    mHolder.tvTime.setText(standarddate);
                }
                else
                {
                	mHolder.tvTime.setText(time);
                }
            }
            else
            {
                mHolder.tvTime.setVisibility(View.GONE);
            }

            // The reply content goes into the tvRelay view. Null or empty content hides that view.
            String description = mParams.getContent();
            if (description != null && !"".equals(description))
            {
                mHolder.tvRelay.setVisibility(View.VISIBLE);
                mHolder.tvRelay.setText(description);
            }
            else
            {
                mHolder.tvRelay.setVisibility(View.GONE);
            }
        }
    }

    private class Holder
    {
        NetworkImageView ivHead;
        TextView         tvUserName;
        TextView         tvRelay;
        TextView         tvTime;
    }
}
