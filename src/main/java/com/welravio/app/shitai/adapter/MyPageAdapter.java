/*
 * Builds a new page for every position the pager asks for and removes it again in destroyItem.
 * Each page is also the key object the pager gets back. Because getItemPosition always answers
 * POSITION_NONE, notifyDataSetChanged rebuilds every page from mList.
 */
package com.welravio.app.shitai.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.welravio.app.shitai.base.BaseViewGroup;

import java.util.List;

/**
 * Pager adapter that shows each item of mList on a page of the given BaseViewGroup class; the
 * page gets its item through setParam, its position as an Integer tag, and the click listener.
 */
public class MyPageAdapter<T> extends PagerAdapter {

    protected Context mContext;
    protected Class<? extends BaseViewGroup<T>> mItemClass;
    protected List<T> mList;
    private View.OnClickListener mOnClickListener;

    public MyPageAdapter(Context context, Class<? extends BaseViewGroup<T>> itemClass, List<T> list,
            View.OnClickListener onClickListener) {
        mContext = context;
        mItemClass = itemClass;
        mList = list;
        mOnClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page itself, so a page matches only its own key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are never reused: each call builds a fresh view through MyListAdapter.newItemView.
        BaseViewGroup<T> view = MyListAdapter.newItemView(mContext, mItemClass);
        view.setTag(Integer.valueOf(position));
        view.setParam(mList.get(position));
        view.updateView();
        // Every page shares one listener and can be told apart by its position tag.
        view.setOnClickListener(mOnClickListener);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page is only removed from the pager; it is not kept for later.
        container.removeView((View) object);
    }

    /**
     * Pages are made again on notifyDataSetChanged, so they show the list as it is now.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
