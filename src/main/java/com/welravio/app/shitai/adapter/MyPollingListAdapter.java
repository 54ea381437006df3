/*
 * Every row is made and bound by MyListAdapter, then given the same vote listener. A row reports
 * votes there, and its item can be found through its position tag.
 */
package com.welravio.app.shitai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welravio.app.shitai.base.BaseViewGroup;
import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.interfaces.InterfacePollItemSetListener;
import com.welravio.app.shitai.interfaces.OnPollingActionListener;

import java.util.List;

/**
 * MyListAdapter for poll option rows that hands each row the listener of its vote button.
 */
public class MyPollingListAdapter extends MyListAdapter<ContentItem> {

    private OnPollingActionListener mListener;

    public MyPollingListAdapter(Context context, Class<? extends BaseViewGroup<ContentItem>> itemClass,
            List<ContentItem> list, OnPollingActionListener listener) {
        super(context, itemClass, list);
        mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The listener is set again on every call, so recycled rows keep it too. Row classes
        // without InterfacePollItemSetListener are shown without a listener.
        View view = super.getView(position, convertView, parent);
        if (view instanceof InterfacePollItemSetListener) {
            ((InterfacePollItemSetListener) view).setOnPollActionListener(mListener);
        }
        return view;
    }
}
