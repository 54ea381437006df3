/*
 * Every row is made and bound by MyListAdapter, then given the same post-action listener. A row
 * reports taps on its post there, and its item is found through its position tag.
 */
package com.welravio.app.shitai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.interfaces.InterfacePostItemSetListener;
import com.welravio.app.shitai.interfaces.OnPostActionListener;

import java.util.List;

/**
 * MyListAdapter for post rows that hands each row the listener of its actions.
 */
public class MyPostListAdapter extends MyListAdapter<ContentItem> {

    private OnPostActionListener mListener;

    public MyPostListAdapter(Context context, Class<? extends BaseViewGroup<ContentItem>> itemClass,
            List<ContentItem> list, OnPostActionListener listener) {
        super(context, itemClass, list);
        mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The listener is set on each call, recycled rows included. A row class that does not
        // implement InterfacePostItemSetListener simply gets none.
        View view = super.getView(position, convertView, parent);
        if (view instanceof InterfacePostItemSetListener) {
            ((InterfacePostItemSetListener) view).setOnPostActionListener(mListener);
        }
        return view;
    }
}
