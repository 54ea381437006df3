/*
 * Shows one follow entry: the poster's round avatar, name, time, text and star rating, all taken
 * from the FollowItem in mParams each time updateView runs. The constructors inflate the layout
 * into this group. The first updateView call finds the child views and keeps them in a Holder, so
 * later calls on a reused view only rebind data. The avatar click reads the user when the tap
 * happens, so it always acts on whichever item is bound at that moment.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.follow.FollowItem;
import com.welravio.app.shitai.bean.follow.User;
import com.welravio.app.shitai.common.TimeUtil;
import com.welravio.app.shitai.common.UiUtil;
import com.welravio.app.shitai.widget.RoundNetworkImageView;

import java.util.Date;

public class ContentItemFollowView extends BaseViewGroup<FollowItem> {

	/**
	 * Null until the first updateView call creates it, so child views are reached only through
	 * updateView.
	 */
	private Holder mHolder;

	public ContentItemFollowView(Context context) {
	    super(context);
	    
	    // Both constructors inflate the same layout straight into this group, which is why
	    // updateView can find the child ids with findViewById on itself.
	    LayoutInflater.from(context).inflate(R.layout.content_item_follow, this);   
    }
	
	public ContentItemFollowView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    
	    LayoutInflater.from(context).inflate(R.layout.content_item_follow, this);   
    }
	
	@Override
	public void updateView() {
		super.updateView();
		ImageLoader imageLoader = ((MyApplication)getContext().getApplicationContext()).getImageLoader();

		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.ivHead = (RoundNetworkImageView)findViewById(R.id.content_follow_list_image_iv);	
			mHolder.ivHead.setDefaultImageResId(R.drawable.icon_user_comment_head);
			// The listener is attached only once, but it reads mParams when clicked rather than
			// when created, so binding another item needs no new listener. An item with no user
			// ignores the tap.
			mHolder.ivHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					User user = mParams.getUser();
					if(user != null) 
						UiUtil.JumpToPersonCenter(getContext(), user.getuid());
				}
			});
			mHolder.tvName = (TextView)findViewById(R.id.content_item_follow_username);
			mHolder.tvTime = (TextView)findViewById(R.id.content_item_follow_time);
			mHolder.tvContent = (TextView)findViewById(R.id.content_item_follow_content);
			mHolder.rbStar = (RatingBar)findViewById(R.id.content_item_follow_ratingBar);
		}		
		
		User user = mParams.getUser();
		if(user != null) {
			String imageName = user.getuHead();
			// A null or empty head string is passed on as an empty URL. Volley's NetworkImageView
			// then cancels any pending load and shows the default head image set above, so a
			// reused row does not keep the previous user's avatar.
			if(imageName != null && !imageName.equals(""))
				mHolder.ivHead.setImageUrl(imageName, imageLoader);
			else
				mHolder.ivHead.setImageUrl("", imageLoader);
			
			String userName = mParams.getUser().getuName();
			if(userName == null || "".equals(userName)) {
				mHolder.tvName.setVisibility(View.GONE);
			} else {
				mHolder.tvName.setVisibility(View.VISIBLE);
				mHolder.tvName.setText(userName);
			}
		} else {
			// With no user the avatar is reset the same way, but the name view keeps whatever text
			// and visibility the previous bind left.
			mHolder.ivHead.setImageUrl("", imageLoader);
		}
		
		String time = mParams.getDate();
		if (!TextUtils.isEmpty(time)) {
			mHolder.tvTime.setVisibility(View.VISIBLE);
			// The raw string is parsed to a Date and then reformatted from its millisecond value.
			// If parsing returns null, the view stays visible with its earlier text.
			Date date = TimeUtil.strToDate(time);
			if (date != null) {
				String dateText = TimeUtil.getStandardDate(date.getTime());
				mHolder.tvTime.setText(dateText);
			}
		}else {
			mHolder.tvTime.setVisibility(View.GONE);
		}
		
		String content = mParams.getContent();
		if (!TextUtils.isEmpty(content)) {
			mHolder.tvContent.setVisibility(View.VISIBLE);
			mHolder.tvContent.setText(content);
		}else {
			mHolder.tvContent.setVisibility(View.GONE);
		}
		
		int star = mParams.getStar();
		// A star value of -1 marks an item without a rating.
		if (star == -1) {
			mHolder.rbStar.setVisibility(View.GONE);
		}else {
			mHolder.rbStar.setVisibility(View.GONE);
			mHolder.rbStar.setRating(star);
		}
	}
	
	/**
	 * Holds the child views found once per instance, so rebinding skips repeated findViewById
	 * calls.
	 */
	private class Holder {
		RoundNetworkImageView ivHead;
		
		TextView tvName;
		
		TextView tvTime;
		
		TextView tvContent;
		
		RatingBar rbStar;
	}
}
