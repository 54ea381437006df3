/*
 * Every row is made and bound by MyListAdapter, then given the same action listener. Rows report
 * their actions there, and the listener can tell which item a row holds from its position tag.
 */
package com.welravio.app.shitai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.follow.FollowItem;
import com.welravio.app.shitai.interfaces.InterfaceFollowItemSetListener;
import com.welravio.app.shitai.interfaces.OnFollowActionListener;

import java.util.List;

/**
 * MyListAdapter for comment rows that hands each row the listener of its actions.
 */
public class MyFollowListAdapter extends MyListAdapter<FollowItem> {

    private OnFollowActionListener mListener;

    public MyFollowListAdapter(Context context, Class<? extends BaseViewGroup<FollowItem>> itemClass,
            List<FollowItem> list, OnFollowActionListener listener) {
        super(context, itemClass, list);
        mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The listener is set on every getView call, not just when a row is made, so a recycled
        // row also gets it. Row classes that do not implement InterfaceFollowItemSetListener get
        // no listener.
        View view = super.getView(position, convertView, parent);
        if (view instanceof InterfaceFollowItemSetListener) {
            ((InterfaceFollowItemSetListener) view).setOnFollowActionListener(mListener);
        }
        return view;
    }
}
