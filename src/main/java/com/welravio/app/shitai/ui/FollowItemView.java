/*
 * Binds a FollowItem to a list row showing the user name from its nested user and the item's
 * content, hiding either text when it is null or empty.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.follow.FollowItem;

public class FollowItemView extends BaseViewGroup<FollowItem>{
	
	private Holder mHolder;
	
	public FollowItemView(Context context){
		super(context);
        LayoutInflater.from(context).inflate(R.layout.follow_list_item, this);

	}
	
	public FollowItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.follow_list_item, this);

	}

	@Override
	public void updateView() {
		super.updateView();
		

		// Child views are found once and reused by every later bind.
		if (mHolder == null) {
			mHolder = new Holder();
			mHolder.tvUserName = (TextView) findViewById(R.id.content_follow_list_username_tv);
			mHolder.tvFollowContent = (TextView) findViewById(R.id.content_follow_list_description_tv);
		}

		// getUser() must return a user object here; only the name inside it is checked for null or
		// empty.
		String userName = mParams.getUser().getuName();

		if (userName == null || "".equals(userName)) {
			mHolder.tvUserName.setVisibility(View.GONE);
		} else {
			mHolder.tvUserName.setVisibility(View.VISIBLE);
			mHolder.tvUserName.setText(userName);
		}
		
		String description = mParams.getContent();

		// Visibility is reset on each bind, so a row reused for another item shows or hides this
		// text according to that item's content.
		if (description == null || "".equals(description)) {
			mHolder.tvFollowContent.setVisibility(View.GONE);
		} else {
			mHolder.tvFollowContent.setVisibility(View.VISIBLE);
			mHolder.tvFollowContent.setText(description);
		}

	}
	
	private class Holder{
		TextView tvUserName;
		TextView tvFollowContent;
	}
}
