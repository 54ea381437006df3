/*
 * Renders one follow item as a list row. Either constructor inflates the row layout into this
 * view. Each updateView then binds the inherited FollowItem in mParams to the avatar, author name,
 * target name, time, rating, content and original-text views. View lookups are cached in a Holder
 * built on the first updateView, so a constructor must have inflated the layout before then. A
 * null or empty field hides its view instead of leaving blank text. The report button sends the
 * item id and this view's tag to the listener set through setOnFollowActionListener.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.follow.FollowItem;
import com.welravio.app.shitai.bean.follow.User;
import com.welravio.app.shitai.common.TimeUtil;
import com.welravio.app.shitai.interfaces.InterfaceFollowItemSetListener;
import com.welravio.app.shitai.interfaces.OnFollowActionListener;
import com.welravio.app.shitai.widget.CircleNetworkImageView;

import java.util.Date;

public class FollowItemView2 extends BaseViewGroup<FollowItem> implements InterfaceFollowItemSetListener
{

    /**
     * Created on the first updateView and reused on every later bind, so findViewById runs once
     * per view instance, not once per bind.
     */
    private Holder                mHolder;
    /**
     * Called by the report button with no null check, so setOnFollowActionListener must run before
     * the row can be clicked.
     */
    private OnFollowActionListener mListener;

    @Override
    public void setOnFollowActionListener(OnFollowActionListener listener){
    	this.mListener = listener;
    }

	public FollowItemView2(Context context)
    {
        super(context);
        // Inflating with this as the root makes the layout's children direct descendants of this
        // group, which is what the findViewById calls in updateView search.
        LayoutInflater.from(context).inflate(R.layout.follow_list_item_2, this);
    }

    public FollowItemView2(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.follow_list_item_2, this);
    }

    @Override
    public void updateView()
    {
        super.updateView();
        // The cast requires the application class to be MyApplication. The loader it returns is
        // passed to every setImageUrl call below.
        MyApplication app = ((MyApplication) getContext().getApplicationContext());
        ImageLoader mImageLoader = app.getImageLoader();
        // Holder setup, including the click listeners, runs only once. Later binds only refresh
        // view contents.
        if (mHolder == null)
        {
            mHolder = new Holder();
            mHolder.ivHead = (CircleNetworkImageView) findViewById(R.id.content_follow_list_image_iv);
            mHolder.ivHead.setDefaultImageResId(R.drawable.icon_user_comment_head);
            mHolder.ivHead.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mParams.getUser();
                }
            });
            mHolder.tvUserName = (TextView) findViewById(R.id.content_follow_list_username_tv);
            mHolder.tvRelay = (TextView) findViewById(R.id.content_follow_list_replay_tv);
            mHolder.tvTovUserName = (TextView) findViewById(R.id.content_follow_list_touser_tv);
            mHolder.tvTime = (TextView) findViewById(R.id.content_follow_list_time);
            mHolder.tvFollowContent = (TextView) findViewById(R.id.content_follow_list_description_tv);
            mHolder.tvOriginal = (TextView) findViewById(R.id.content_follow_list_original_tv);
            mHolder.rbStar = (RatingBar) findViewById(R.id.content_follow_list_ratingBar);
            mHolder.btReport = (TextView) findViewById(R.id.follow_item_post_report);
            // The report click sends the bound item's id and this row's tag cast to Integer. The
            // tag must be set to an Integer on the row before a click, or the cast throws.
            mHolder.btReport.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //点击举报按钮
                    mListener.onReportClick(mParams.getId(),(Integer)getTag());
                }
            });
            mHolder.mLayComment =(LinearLayout)findViewById(R.id.lay_comment);
        }
        // With null mParams nothing below runs, so the views keep whatever the previous bind put
        // in them.
        if (mParams != null)
        {
            User user = mParams.getUser();
            if(user != null){
                String imageName = user.getuHead();
                // An empty URL is still passed to setImageUrl. Volley then cancels any pending
                // load and shows the default image, so a recycled row does not keep the previous
                // avatar.
                if(imageName != null && !imageName.equals("")){
                    mHolder.ivHead.setImageUrl(imageName, mImageLoader);
                }else{
                    mHolder.ivHead.setImageUrl("", mImageLoader);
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
            }else{
                mHolder.ivHead.setImageUrl("", mImageLoader);
            }

            // The connector view and the target name are shown or hidden together. A null target
            // user and an empty target name give the same result.
            User toUser = mParams.getToUser();
            if(toUser != null){
                String toUsername = toUser.getuName();
                if (toUsername != null && !"".equals(toUsername))
                {
                    mHolder.tvRelay.setVisibility(View.VISIBLE);
                    mHolder.tvTovUserName.setVisibility(View.VISIBLE);
                    mHolder.tvTovUserName.setText(toUsername);
                }
                else
                {
                    mHolder.tvTovUserName.setVisibility(View.GONE);
                    mHolder.tvRelay.setVisibility(View.GONE);
                }
            }else{
                mHolder.tvRelay.setVisibility(View.GONE);
                mHolder.tvTovUserName.setVisibility(View.GONE);
            }
            // A date string that TimeUtil.strToDate parses is reformatted by getStandardDate from
            // its millisecond value. A string it cannot parse (a null result) is shown exactly as
            // received.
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
            // -1 is the value that marks an item without a star rating.
            float star = mParams.getStar();
            if (star != -1)
            {
                mHolder.rbStar.setRating(star);
                mHolder.rbStar.setVisibility(View.GONE);
            }
            else
            {
                mHolder.rbStar.setVisibility(View.GONE);
            }
            String description = mParams.getContent();
            if (description != null && !"".equals(description))
            {
                mHolder.tvFollowContent.setVisibility(View.VISIBLE);
                mHolder.tvFollowContent.setText(description);
            }
            else
            {
                mHolder.tvFollowContent.setVisibility(View.GONE);
            }
            // The text is built by concatenating the R.string.origianl prefix directly with the
            // original text, with no separator added here.
            String orignal = mParams.getOriginal();
            if (orignal != null && !"".equals(orignal))
            {
            	mHolder.tvOriginal.setVisibility(View.VISIBLE);
            	String strString = getContext().getResources().getString(R.string.origianl);
                mHolder.tvOriginal.setText(strString + orignal);
            }
            else
            {
            	mHolder.tvOriginal.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the child views found by updateView. There is one instance per row view, so recycled
     * rows reuse their lookups.
     */
    private class Holder
    {
        CircleNetworkImageView ivHead;
        TextView             tvUserName;
        TextView             tvRelay;
        TextView             tvTovUserName;
        TextView             tvTime;
        RatingBar            rbStar;
        TextView             tvFollowContent;
        TextView             tvOriginal;
        TextView             btReport;
        LinearLayout 		 mLayComment;
    }
}
