/*
 * Every row goes through getView: a recycled row of the same class is reused, otherwise
 * newItemView builds one by reflection. The row then gets its position tag and item and redraws.
 * mList is kept by reference, so changes the caller makes to it show after notifyDataSetChanged.
 * newItemView is also used by MyPageAdapter.
 */
package com.welravio.app.shitai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welravio.app.shitai.base.BaseViewGroup;

import java.util.List;

/**
 * List adapter that shows each item of mList in a row of the given BaseViewGroup class. The row
 * gets its item through setParam and its list position as an Integer tag before it is redrawn,
 * since rows read their position from getTag().
 */
public class MyListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected Class<? extends BaseViewGroup<T>> mItemClass;
    protected List<T> mList;

    public MyListAdapter(Context context, Class<? extends BaseViewGroup<T>> itemClass, List<T> list) {
        mContext = context;
        mItemClass = itemClass;
        mList = list;
    }

    @Override
    public int getCount() {
        // The list is never copied or null-checked, so a null list fails here.
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move with the items when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewGroup<T> view;
        // A recycled row of the same class is bound again; anything else gets a new row.
        if (mItemClass.isInstance(convertView)) {
            view = mItemClass.cast(convertView);
        } else {
            view = newItemView(mContext, mItemClass);
        }
        view.setTag(Integer.valueOf(position));
        view.setParam(mList.get(position));
        view.updateView();
        return view;
    }

    /**
     * Makes a row through the row class's (Context) constructor.
     */
    static <T> BaseViewGroup<T> newItemView(Context context, Class<? extends BaseViewGroup<T>> itemClass) {
        try {
            // The row class needs a public constructor taking just a Context. Any reflection
            // failure, including one thrown inside that constructor, becomes an
            // IllegalArgumentException with the cause attached.
            return itemClass.getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot make a row of " + itemClass.getName(), e);
        }
    }
}
