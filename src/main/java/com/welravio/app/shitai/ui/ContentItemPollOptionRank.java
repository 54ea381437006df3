/*
 * Renders one ranked poll option row: a rank stripe styled by the row's position, the option's
 * name, introduction, vote count and thumbnail, and a vote button. The position is read from the
 * view's tag, so the owner must set an Integer tag before each updateView and keep it there for
 * clicks. updateView fills the holder from the bound ContentItem in mParams. A tap on the vote
 * button goes to the listener given through setOnPollActionListener, with the item's polling id
 * and that same position.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.interfaces.InterfacePollItemSetListener;
import com.welravio.app.shitai.interfaces.OnPollingActionListener;
import com.welravio.app.shitai.utils.UIUtils;
import com.welravio.app.shitai.widget.CircleNetworkImageView;

public class ContentItemPollOptionRank extends BaseViewGroup<ContentItem> implements View.OnClickListener,
        InterfacePollItemSetListener{
    
    /**
     * Child view references, looked up once on the first updateView and reused on every later
     * bind.
     */
    private Holder mHolder;
    
    /**
     * Must be set before the vote button is tapped, because onClick calls it directly.
     */
    private OnPollingActionListener listener;
    
    @Override
    public void setOnPollActionListener(OnPollingActionListener listener){
        this.listener = listener;
    }

    public ContentItemPollOptionRank(Context context) {
        super(context);
        // Inflates the row layout into this group so the ids looked up in updateView exist.
        LayoutInflater.from(context).inflate(R.layout.content_item_poll_option_rank, this);
    }
    
    public ContentItemPollOptionRank(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
        LayoutInflater.from(context).inflate(R.layout.content_item_poll_option_rank, this);
    }

    @Override
    public void updateView() {
        super.updateView();
        if (mHolder == null){
            mHolder = new Holder();
            mHolder.ivHeadImage = (CircleNetworkImageView) this.findViewById(R.id.iv_pic);
            mHolder.tvName = (TextView) this.findViewById(R.id.tv_title);
            mHolder.tvIntroduce = (TextView) this.findViewById(R.id.tv_introduce);
            mHolder.tvPollNum = (TextView) this.findViewById(R.id.tv_poll_num);
            mHolder.tvPollButton = (TextView) this.findViewById(R.id.tv_poll_btn);
            mHolder.tvPollButton.setOnClickListener(this);
            mHolder.viewRank = this.findViewById(R.id.view_rank);
        }

        // Position in the list, taken from the tag; a missing or non-Integer tag makes this cast
        // throw. Positions 0, 1 and 2 each get their own top-three style, and every other position
        // gets a grey stripe.
        int index = (Integer)getTag();
        if(index == 0){
        	mHolder.viewRank.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_polling_rank_1));
        	mHolder.viewRank.setLayoutParams(new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.dp_4), (int)getResources().getDimension(R.dimen.dp_44)));

        }else if(index == 1){
            mHolder.viewRank.setBackgroundColor(getResources().getColor(R.color.color_ffd738));
            mHolder.viewRank.setLayoutParams(new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.dp_4), (int)getResources().getDimension(R.dimen.dp_44)));
        }else if(index == 2){
            mHolder.viewRank.setBackgroundColor(getResources().getColor(R.color.color_2e9ef8));
            mHolder.viewRank.setLayoutParams(new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.dp_4), (int)getResources().getDimension(R.dimen.dp_44)));
        }else{
        	// Positions 3 and above get a grey stripe dp_2 wide instead of dp_4, so lower ranks
        	// draw a thinner stripe; the height stays dp_44 in all four branches.
        	mHolder.viewRank.setBackgroundColor(getResources().getColor(R.color.color_999999));
        	mHolder.viewRank.setLayoutParams(new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.dp_2), (int)getResources().getDimension(R.dimen.dp_44)));
        }


        String nameString = mParams.getName();
        if(!TextUtils.isEmpty(nameString)){
            mHolder.tvName.setText(nameString);
        }
        
        String introduce = mParams.getIntroduce();
        if(introduce != null){
            mHolder.tvIntroduce.setText(introduce);
        }
        
        
        String pollNum = mParams.getCurVoteNumber();
        if(!TextUtils.isEmpty(pollNum)){
            // Shows the vote count followed by a fixed one-character suffix; an empty count leaves
            // the current text as it is.
            mHolder.tvPollNum.setText(pollNum+"\u7968");
        }
        // Loads the thumbnail, with the given drawable as the placeholder resource.
        UIUtils.loadImage(mHolder.ivHeadImage, mParams.getThumbUrl(), R.drawable.content_image_test2);

    }

    @Override
    public void onClick(View view) {
        int rscId = view.getId();
        switch(rscId){
            case R.id.tv_poll_btn:
                // Reports which option was voted for: its polling item id and the row position
                // from the tag, the same value updateView used for the rank style.
                listener.onPollClick(mParams.getPollingItemId(), (Integer) this.getTag());
                break;
        }
        
    }

    private class Holder {
        CircleNetworkImageView ivHeadImage;
        TextView tvName;
        TextView tvIntroduce;
        TextView tvPollNum;
        TextView tvPollButton;
        View viewRank;
    }
}
