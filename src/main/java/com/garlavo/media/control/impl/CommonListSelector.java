/*
 * Abstract selector whose popup is a ListView. Subclasses supply the row count, and a title and
 * description for each position. The selector itself shows the selected row's text in the views
 * named by the title and description ids. List rows are either inflated from a row layout or made
 * as plain text rows. Both are bound by updateItem through one lazily created adapter. The adapter
 * reports a cached count, so callers must run notifyDataSetChanged or notifyDataSetInvalidated
 * after the data changes. A row click dismisses the popup.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.media.R;

/**
 * Implementation of {@link CommonBaseSelector} for selector with a popup list content.
 */
public abstract class CommonListSelector extends CommonBaseSelector {

    /**
     * Row count the adapter reports. It is refreshed from getCount() only in onDataSetChanged, so
     * the list stays stale until one of the notify methods runs.
     */
    private int mCount;
    /**
     * Selected position, -1 for none. It is read by updateSelector and by Checkable rows, and it
     * is clamped to the last row whenever the data changes.
     */
    private int mSelection;

    /**
     * Ids of the title and description views inside the selector itself. A value of -1 skips that
     * view.
     */
    private int mTitleId;
    private int mDescriptionId;

    /**
     * Row layout resource. Any value not above zero makes rows plain SimpleItemLayout text views.
     */
    private int mItemsLayout;
    private int mItemsTitleId;
    private int mItemsDescriptionId;
    private int mItemsMaximumVisibleCount;

    private LayoutInflater mLayoutInflater;

    private CommonListAdapter mAdapter;
    private OnListItemClickListener mOnListItemClickListener;
    private ListView mListView;

    /**
     * True only while setItemsLayout runs. While it is set, getView builds fresh rows instead of
     * reusing views from the old layout.
     */
    private boolean mChangingLayout;

    public CommonListSelector(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonListSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    /**
     * Every id starts at -1, the value all later checks treat as unset.
     */
    private void initialize(Context context, AttributeSet attrs) {
        mSelection = -1;

        mTitleId = -1;
        mDescriptionId = -1;

        mItemsLayout = -1;
        mItemsTitleId = -1;
        mItemsDescriptionId = -1;
        mItemsMaximumVisibleCount = -1;

        mLayoutInflater = LayoutInflater.from(context);

        initStyleable(context, attrs);
    }

    /**
     * Item ids fall back to the selector's own ids only when attributes are given. This lets a row
     * layout reuse the same title and description ids without declaring them twice.
     */
    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(
                    attrs, R.styleable.M_CommonListSelector, 0, 0);

            mTitleId = a.getResourceId(
                    R.styleable.M_CommonListSelector_m_titleId, mTitleId);
            mDescriptionId = a.getResourceId(
                    R.styleable.M_CommonListSelector_m_descriptionId, mDescriptionId);

            mItemsLayout = a.getResourceId(
                    R.styleable.M_CommonListSelector_m_itemsLayout, mItemsLayout);
            mItemsTitleId = a.getResourceId(
                    R.styleable.M_CommonListSelector_m_itemsTitleId, mItemsTitleId);
            mItemsDescriptionId = a.getResourceId(
                    R.styleable.M_CommonListSelector_m_itemsDescriptionId, mItemsDescriptionId);
            mItemsMaximumVisibleCount = a.getResourceId(
                    R.styleable.M_CommonListSelector_m_itemsMaximumVisibleCount, mItemsMaximumVisibleCount);

            a.recycle();
            if (mItemsTitleId == -1) {
                mItemsTitleId = mTitleId;
            }
            if (mItemsDescriptionId == -1) {
                mItemsDescriptionId = mDescriptionId;
            }
        }
    }

    @Override
    protected View createPopupContent() {
        return new ListView(getContext());
    }

    /**
     * Each new popup content is wired to the single lazily created adapter and click listener. Any
     * view other than a ListView is rejected with an exception.
     */
    @Override
    protected void onPopupContentChanged(View popupContent) {
        super.onPopupContentChanged(popupContent);

        if (popupContent instanceof ListView) {
            final ListView listView = (ListView) popupContent;
            mListView = listView;
            listView.setAdapter(getAdapter());
            listView.setOnItemClickListener(getOnItemClickListener());
        }
        else {
            throw new IllegalStateException("Content must extents list view.");
        }
    }

    public void setItemsLayout(int itemsLayout) {
        mItemsLayout = itemsLayout;
        mChangingLayout = true;
        try {
            // Setting the adapter again drops the list's rows and recycled views from the old layout.
            if (mListView != null) {
                mListView.setAdapter(getAdapter());
            }
            getAdapter().notifyDataSetChanged();
        }
        finally {
            mChangingLayout = false;
        }
    }

    /**
     * Refreshes the selector's own text with the new ids, but only when the current selection lies
     * within the cached count.
     */
    public void setIds(int titleId, int descriptionId) {
        mTitleId = titleId;
        mDescriptionId = descriptionId;
        updateSelector();
    }

    /**
     * Invalidating, rather than just notifying, makes the list drop its rows and bind them again
     * with the new ids.
     */
    public void setItemsIds(int titleId, int descriptionId) {
        mItemsTitleId = titleId;
        mItemsDescriptionId = descriptionId;
        getAdapter().notifyDataSetInvalidated();
    }

    public void setItemsMaximumVisibleCount(int itemsMaximumVisibleCount) {
        mItemsMaximumVisibleCount = itemsMaximumVisibleCount;
    }

    /**
     * Stores the value only. The selector text changes on the next setIds or data change, and
     * checked rows change when they are next bound.
     */
    public void setSelection(int selection) {
        mSelection = selection;
    }

    public int getSelection() {
        return mSelection;
    }

    /**
     * Both notify methods refresh the cached count and the selector text before the adapter tells
     * the list, so the list reads the new count.
     */
    public void notifyDataSetChanged() {
        onDataSetChanged();
        getAdapter().notifyDataSetChanged();
    }

    public void notifyDataSetInvalidated() {
        onDataSetChanged();
        getAdapter().notifyDataSetInvalidated();
    }

    /**
     * A negative count becomes zero, and the selection is clamped to the last row. Selection 5
     * with 3 rows becomes 2; with 0 rows it becomes -1, which updateSelector then skips.
     */
    protected void onDataSetChanged() {
        mCount = Math.max(getCount(), 0);
        mSelection = Math.min(mSelection, mCount - 1);
        updateSelector();
    }

    /**
     * The clicked position is not stored here; the default only closes the popup.
     */
    protected void onItemClick(int position) {
        dismissPopup();
    }

    /**
     * A positive resource id is inflated against the list without attaching to it. Any other value
     * yields a plain text row.
     */
    protected View createItem(ViewGroup parent) {
        return mItemsLayout > 0 ?
                mLayoutInflater.inflate(mItemsLayout, parent, false) :
                new SimpleItemLayout(getContext());
    }

    protected abstract int getCount();

    protected abstract CharSequence getTitle(int position);

    protected abstract CharSequence getDescription(int position);

    protected void updateSelector(int position) {
        update(this, mTitleId, mDescriptionId, position);
    }

    /**
     * Plain text rows get title and description joined in one line. Custom rows are checked when
     * their position equals the selection, then their text views are filled through the item ids.
     */
    protected void updateItem(View convertView, int position) {
        if (convertView instanceof SimpleItemLayout) {
            final CharSequence title = getTitle(position);
            final CharSequence description = getDescription(position);
            final SimpleItemLayout item = (SimpleItemLayout) convertView;
            item.update(title, description);
        }
        else {
            if (convertView instanceof Checkable) {
                ((Checkable) convertView).setChecked(position == getSelection());
            }
            update(convertView, mItemsTitleId, mItemsDescriptionId, position);
        }
    }

    /**
     * A selection of -1, or one at or past the cached count, leaves the selector text untouched.
     */
    private void updateSelector() {
        final int selection = getSelection();
        if (selection >= 0 && selection < mCount) {
            updateSelector(selection);
        }
    }

    /**
     * An id of -1, a missing view or a view that is not a TextView is skipped silently, so a
     * layout need contain only the views it wants.
     */
    private void update(View parent, int titleId, int descriptionId, int position) {
        if (titleId != -1) {
            final View titleView = parent.findViewById(titleId);
            if (titleView instanceof TextView) {
                ((TextView) titleView).setText(getTitle(position));
            }
        }
        if (descriptionId != -1) {
            final View descriptionView = parent.findViewById(descriptionId);
            if (descriptionView instanceof TextView) {
                ((TextView) descriptionView).setText(getDescription(position));
            }
        }
    }

    private CommonListAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new CommonListAdapter();
        }
        return mAdapter;
    }

    private OnListItemClickListener getOnItemClickListener() {
        if (mOnListItemClickListener == null) {
            mOnListItemClickListener = new OnListItemClickListener();
        }
        return mOnListItemClickListener;
    }

    /**
     * Adapter backed by the cached count. Rows have no item objects, and each row's position
     * doubles as its id.
     */
    private class CommonListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView unless a layout change is in progress, then binds it through
         * updateItem.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null || mChangingLayout) {
                convertView = createItem(parent);
            }

            updateItem(convertView, position);

            return convertView;
        }
    }

    private class OnListItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CommonListSelector.this.onItemClick(position);
        }
    }

    /**
     * Fallback row that shows title and description together in a single TextView.
     */
    private static class SimpleItemLayout extends TextView {

        SimpleItemLayout(Context context) {
            super(context);
        }

        /**
         * Title "A" with description "B" shows "A B". A null title shows the description alone,
         * and a null description after a title adds nothing.
         */
        void update(CharSequence title, CharSequence description) {
            if (title != null) {
                setText(title);
                if (description != null) {
                    append(" ");
                    append(description);
                }
            }
            else {
                setText(description);
            }
        }
    }
}
