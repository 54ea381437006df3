/*
 * Adds nothing to MyListAdapter: the constructor passes its arguments straight through, so rows
 * are made and bound exactly as there.
 */
package com.welravio.app.shitai.adapter;

import android.content.Context;

import com.welravio.app.shitai.base.BaseViewGroup;

import java.util.List;

/**
 * Adapter of the index page's menu: one row of the given class per item, as MyListAdapter.
 */
public class IndexRecycleAdapter<T> extends MyListAdapter<T> {

    public IndexRecycleAdapter(Context context, Class<? extends BaseViewGroup<T>> itemClass, List<T> list) {
        super(context, itemClass, list);
    }
}
