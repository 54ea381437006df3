/*
 * Renders one row of a poll ranking with three text fields, name, current vote count and rank,
 * taken from the bound ContentItem. Views are looked up into the holder on the first updateView
 * and reused afterwards.
 */
package com.welravio.app.shitai.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.content.ContentItem;

public class ContentItemPollingRank extends BaseViewGroup<ContentItem>{
    
    private Holder mHolder;

    public ContentItemPollingRank(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.content_item_polling_rank, this);

    }
    
    public ContentItemPollingRank(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
        LayoutInflater.from(context).inflate(R.layout.content_item_polling_rank, this);
    }

    @Override
    public void updateView() {
        super.updateView();
        if (mHolder == null){
            mHolder = new Holder();
            mHolder.tvName = (TextView) this.findViewById(R.id.content_item_polling_name);
            mHolder.tvNum = (TextView) this.findViewById(R.id.content_item_polling_num);
            mHolder.tvRank = (TextView) this.findViewById(R.id.content_item_polling_rank);

        }

        // Each field is set to its value or cleared to an empty string, so a reused row never
        // keeps the previous item's text when a value is null or empty.
        String nameString = mParams.getName();
        if(!TextUtils.isEmpty(nameString)){
            mHolder.tvName.setText(nameString);
        }else{
            mHolder.tvName.setText("");
        }
        
        String numString = mParams.getCurVoteNumber();
        if(!TextUtils.isEmpty(numString)){
            mHolder.tvNum.setText(numString);
        }else{
            mHolder.tvNum.setText("");
        }
        
        // The rank is shown exactly as the item's string; nothing here derives it from position or
        // vote count.
        String rankString = mParams.getRank();
        if(!TextUtils.isEmpty(rankString)){
            mHolder.tvRank.setText(rankString);
        }else{
            mHolder.tvRank.setText("");
        }
    }

    private class Holder {
        TextView tvName;
        TextView tvNum;
        TextView tvRank;
    }
}
