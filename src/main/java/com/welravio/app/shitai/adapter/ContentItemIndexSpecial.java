/*
 * Renders one ContentItem as a list row that shows its title, a type tag, a click count and its
 * first thumbnail. Both constructors inflate the row layout into the view itself, and updateView
 * binds the item that the base class holds. The child views are looked up once and cached in a
 * Holder, so a recycled row only rebinds its data.
 */
package com.welravio.app.shitai.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.utils.UIUtils;

public class ContentItemIndexSpecial  extends BaseViewGroup<ContentItem>{

    /**
     * Caches the row's child views so that findViewById runs only on the first update.
     */
    class Holder {
        TextView tvTitle;
        TextView tvClick;
        TextView tvTag;
        ImageView ivImage1;
    }

    private Context mContext;
    protected Holder mHolder;

    public ContentItemIndexSpecial(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.content_item_index_special,this);
    }

    public ContentItemIndexSpecial(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.content_item_index_special,this);
    }

    @Override
    public void updateView() {
        super.updateView();
        MyApplication myApplication = (MyApplication)getContext().getApplicationContext();
        myApplication.getImageLoader();

        // The views are looked up on the first updateView call only; later calls reuse the cached
        // holder.
        if (mHolder == null) {
            mHolder = new Holder();
            mHolder.tvTitle = (TextView) findViewById(R.id.tv_title);
            mHolder.tvClick = (TextView) findViewById(R.id.tv_click);
            mHolder.tvTag = (TextView) findViewById(R.id.tv_tag);
            mHolder.ivImage1 = (ImageView) findViewById(R.id.iv_pic1);
        }

        String title = mParams.getTitle();
        if(title != null) {
            mHolder.tvTitle.setVisibility(View.VISIBLE);
            mHolder.tvTitle.setText(title);
        } else {
            mHolder.tvTitle.setVisibility(View.GONE);
        }

        String tag = mParams.getShowType();
        // The tag text is the showType mapped through UIUtils.getTagName; a null tag hides the
        // label but keeps its space (INVISIBLE).
        if(tag != null) {
            mHolder.tvTag.setText(UIUtils.getTagName(tag));
            mHolder.tvTag.setVisibility(View.VISIBLE);
        } else {
            mHolder.tvTag.setVisibility(View.INVISIBLE);
        }

        int clickCount = mParams.getClickCount();
        // The click count is shown only when the tag is non-empty, for example "click_num 12";
        // otherwise tvClick is left as it was.
        if(!TextUtils.isEmpty(tag)) {
            mHolder.tvClick.setVisibility(View.VISIBLE);
            mHolder.tvClick.setText(getResources().getString(R.string.click_num) + " " + clickCount);
        }

        // Only the first thumbnail is used; with none, the placeholder is shown.
        if (mParams.getThumbUrls() != null && mParams.getThumbUrls().length > 0) {
            UIUtils.display(mContext, mHolder.ivImage1, mParams.getThumbUrls()[0], R.drawable.content_image_test,R.drawable.content_image_test);
        } else {
            mHolder.ivImage1.setImageResource(R.drawable.content_image_test);
        }
    }
}
