/*
 * A list adapter that picks one of three row view classes for each ContentItem from its showType
 * string. getItemViewType maps each type to 0, 1 or 2, and getView builds the matching view class,
 * so a recycled view passed back by the list always fits the item's type. Every row is then given
 * its item and position and told to update itself.
 */
package com.welravio.app.shitai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.ui.ContentItemIndexArticle;
import com.welravio.app.shitai.ui.ContentItemIndexGallery;

import java.util.List;

/**
 * 显示每个栏目的具体内容
 */
public class MultiTypeItemListAdapter extends BaseAdapter {

    private Context context;

    private List<ContentItem> contentItemList;

    /**
     * These are the showType values: article, video, multiVideo and polling share the article row;
     * gallery has its own row; link and special share the special row.
     */
    public final static String  INDEX_ARTICLE="article";  //文章
    public final static String  INDEX_VIDEO = "video"; //视频
    public final static String  INDEX_MULTIVIDEO = "multiVideo"; //多视频
    public final static String  INDEX_POLLING = "polling"; //投票
    public final static String  INDEX_GALLERY = "gallery"; //多图
    public final static String  INDEX_LINK = "link"; //链接
    public final static String  INDEX_SPECIAL = "special"; //专题

    public MultiTypeItemListAdapter(Context context, List<ContentItem> contentItemList) {
        this.context = context;
        this.contentItemList = contentItemList;
    }
    @Override
    public int getCount() {
        return this.contentItemList.size();
    }
    @Override
    public Object getItem(int itemIndex) {
        if(contentItemList == null) {
            return null;
        }else {
            return contentItemList.get(itemIndex);
        }
    }
    @Override
    public long getItemId(int itemIndex) {
        // The position itself serves as the item id.
        return itemIndex;
    }
    /**
     * 对每一项内容设置不同的view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentItem ci = contentItemList.get(position);
        String type = ci.getShowType();
        // A null showType makes this string switch throw. An unknown type is shown as an article,
        // matching view type 0 from getItemViewType.
        switch (type) {
            case INDEX_ARTICLE :
            case INDEX_VIDEO :
            case INDEX_MULTIVIDEO :
            case INDEX_POLLING :
            default :
                // A view is created only when the list has none to recycle; a recycled view always
                // comes from the same view type.
                if (convertView == null) {
                    convertView = new ContentItemIndexArticle(context);
                }
                break;
            case INDEX_GALLERY:
                if (convertView == null) {
                    convertView = new ContentItemIndexGallery(context);
                }
                break;
            case INDEX_LINK:
            case INDEX_SPECIAL :
                if (convertView == null) {
                    convertView = new ContentItemIndexSpecial(context);
                }
                break;
        }
        BaseViewGroup<ContentItem> view = (BaseViewGroup<ContentItem>) convertView;
        if (view == null) {
            return null;
        }
        view.setParam(ci);
        // The row is tagged with its position as an Integer.
        view.setTag(Integer.valueOf(position));
        view.updateView();
        return convertView;
    }

    /**
     * 返回适配器能提供的view的种类数目，这里是3
     */
    @Override
    public int getViewTypeCount() {
        // One view type per view class, so a recycled view always has the class its item needs.
        return 3;
    }

    /**
     * 根据条目的showType返回view的种类，取值在getViewTypeCount返回的范围之内
     */
    @Override
    public int getItemViewType(int position) {
        String type = contentItemList.get(position).getShowType();
        // Any unknown type stays 0; for example, "audio" maps to the article row, the same as
        // getView's default branch.
        int returnInt = 0;
        if(INDEX_ARTICLE.equals(type) || INDEX_VIDEO.equals(type) || INDEX_MULTIVIDEO.equals(type)|| INDEX_POLLING.equals(type)){
            returnInt = 0;
        } else if(INDEX_GALLERY.equals(type)){
            returnInt = 1;
        } else if(INDEX_LINK.equals(type) || INDEX_SPECIAL.equals(type)){
            returnInt = 2;
        }
        return returnInt;
    }


}
