/*
 * Renders one reply as a single coloured line of text. Each updateView builds either
 * "name回复target: content" or "name: content" from the bound FollowItem. It colours the name parts
 * with ForegroundColorSpans on a SpannableStringBuilder and sets the result on the content view.
 * The avatar view is looked up and given rounded corners and a default image once, when the Holder
 * is first built. A null reply hides the content view, as does a missing author or a missing
 * author name.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.follow.FollowItem;
import com.welravio.app.shitai.bean.follow.User;

public class FollowItemView3 extends BaseViewGroup<FollowItem>
{

    /**
     * Built on the first updateView and reused afterwards, so the avatar styling is applied only
     * once per view.
     */
    private Holder mHolder;

    public FollowItemView3(Context context)
    {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.follow_list_item_3, this);
    }

    public FollowItemView3(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.follow_list_item_3, this);
    }

    @Override
    public void updateView()
    {
        super.updateView();
        MyApplication app = ((MyApplication) getContext().getApplicationContext());
        app.getImageLoader();
        if (mHolder == null)
        {
            mHolder = new Holder();
            mHolder.ivHead = (NetworkImageView) findViewById(R.id.content_follow_list_image_iv);
            // getDimension returns the radius already converted to pixels for the current screen
            // density.
            mHolder.ivHead.setRoundConer(true, getContext().getResources().getDimension(R.dimen.follow_user_face_round));
            mHolder.ivHead.setDefaultImageResId(R.drawable.ic_user);
            mHolder.tvFollowContent = (TextView) findViewById(R.id.iv_follow_item3_follow_content);
        }
        if (mParams != null)
        {
            mHolder.tvFollowContent.setVisibility(View.VISIBLE);
            User user = mParams.getUser();
            User toUser = mParams.getToUser();
            String reply = mParams.getContent();
            // Only a null reply hides the line. An empty but non-null reply still produces "name:
            // " with nothing after it.
            if (reply != null)
            {

                // With both users present there are three outcomes. Both names non-empty gives the
                // reply form, only an author name gives the plain form, and no author name hides
                // the line. An empty target name falls back to the plain form instead of hiding
                // it.
                if (toUser != null && user != null)
                {
                    String toUsername = toUser.getuName();
                    String username = mParams.getUser().getuName();
                    if (!TextUtils.isEmpty(toUsername) && !TextUtils.isEmpty(username))
                    {
                        int tofirstLen = username.length();
                        int toSecondEnd = toUsername.length();
                        // Example: username "Ann", toUsername "Bo" and reply "hi" give "Ann回复Bo:
                        // hi". The first span covers 0 to 3 ("Ann"). The second starts at 3 + 2 to
                        // skip the two-character 回复 and ends at 5 + 2 = 7, covering "Bo".
                        String strString = username + "回复" + toUsername + ": " + reply;
                        SpannableStringBuilder style = new SpannableStringBuilder(strString);
                        // The author name gets color_333333 and the target name color_999999. The
                        // connector and the reply text keep the TextView's own colour.
                        style.setSpan(
                                new ForegroundColorSpan(getResources().getColor(R.color.color_333333)),
                                0,
                                tofirstLen,
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        style.setSpan(
                                new ForegroundColorSpan(getResources().getColor(R.color.color_999999)),
                                tofirstLen + 2,
                                tofirstLen + 2 + toSecondEnd,
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        mHolder.tvFollowContent.setText(style);
                    }
                    else if (!TextUtils.isEmpty(username))
                    {
                        // Same single span as in the reply form, over the author name only. The
                        // target user exists here but has an empty name.
                        int tofirstLen = username.length();
                        String strString = username + ": " + reply;
                        SpannableStringBuilder style = new SpannableStringBuilder(strString);
                        style.setSpan(
                                new ForegroundColorSpan(getResources().getColor(R.color.color_333333)),
                                0,
                                tofirstLen,
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        mHolder.tvFollowContent.setText(style);
                    }
                    else
                    {
                        // Views set to GONE here are set back to VISIBLE at the start of the next
                        // bind, so a recycled row shows again once it gets valid data.
                        mHolder.tvFollowContent.setVisibility(View.GONE);
                    }
                }
                else if (user != null)
                {
                    // Plain form reached when the item has no target user at all. It uses the same
                    // null-or-empty name test as the branch above, just spelled out by hand
                    // instead of with TextUtils.
                    String username = mParams.getUser().getuName();
                    if (username != null && !"".equals(username))
                    {

                        int tofirstLen = username.length();
                        String strString = username + ": " + reply;
                        SpannableStringBuilder style = new SpannableStringBuilder(strString);
                        style.setSpan(
                                new ForegroundColorSpan(getResources().getColor(R.color.color_333333)),
                                0,
                                tofirstLen,
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        mHolder.tvFollowContent.setText(style);
                    }
                    else
                    {
                        mHolder.tvFollowContent.setVisibility(View.GONE);
                    }
                }
                else
                {
                    mHolder.tvFollowContent.setVisibility(View.GONE);
                }
            }
            else
            {
                // A null reply hides the line whatever users are present.
                mHolder.tvFollowContent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Caches the avatar and the content view. Only the content view is written on each bind.
     */
    private class Holder
    {
        NetworkImageView ivHead;
        TextView         tvFollowContent;
    }
}
