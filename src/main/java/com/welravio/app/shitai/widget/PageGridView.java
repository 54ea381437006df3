/*
 * Splits a copied list of MyIconModel into pages of PAGE_SIZE and serves them through a private
 * PagerAdapter, which builds one MyGridView per page on demand. Each page's inner adapter and
 * click listener work on a slice of mData starting at the page's first index. The cells and the
 * listener therefore both see positions in the whole list. onMeasure turns a non-exact height into
 * the height of the tallest current page, so the pager can sit in wrap-content layouts.
 */
package com.welravio.app.shitai.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.ui.MyIconModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of icons with titles laid out on pages of COLUMNS x ROWS cells that are swiped sideways;
 * it is as tall as its tallest page. A tap reports the position in the whole data list.
 */
public class PageGridView extends ViewPager {

    private static final int COLUMNS = 5;
    private static final int ROWS = 2;
    private static final int PAGE_SIZE = COLUMNS * ROWS;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final List<MyIconModel> mData = new ArrayList<MyIconModel>();
    private OnItemClickListener mOnItemClickListener;

    public PageGridView(Context context) {
        super(context);
    }

    public PageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(ArrayList<MyIconModel> data) {
        mData.clear();
        // The list is copied, so later changes to the caller's list do not reach the pages. A
        // fresh adapter makes the pager rebuild every page.
        mData.addAll(data);
        setAdapter(new GridPagerAdapter());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the pages the pager currently holds are measured, so with no adapter or no data the
        // height comes out 0.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // An unspecified height lets each MyGridView report its full height.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private class GridPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Rounds up: 23 items give 3 pages, 20 give 2, and none gives 0.
            return (mData.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int page) {
            final int first = page * PAGE_SIZE;
            // The last page holds the rest: with 23 items, page 2 starts at 20 and shows 3.
            final int count = Math.min(PAGE_SIZE, mData.size() - first);
            // MyGridView grows to fit all its rows, so the page does not scroll inside the pager.
            MyGridView grid = new MyGridView(getContext());
            grid.setNumColumns(COLUMNS);
            grid.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return count;
                }

                @Override
                public Object getItem(int position) {
                    return mData.get(first + position);
                }

                @Override
                public long getItemId(int position) {
                    // The id is the position in the whole list, not within the page.
                    return first + position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Recycled cells are refilled below, so the title and icon always match the
                    // current model.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getContext())
                                .inflate(R.layout.item_page_grid_view, parent, false);
                    }
                    MyIconModel model = mData.get(first + position);
                    ((TextView) convertView.findViewById(R.id.page_grid_item_title)).setText(model.getTitle());
                    model.loadIcon((ImageView) convertView.findViewById(R.id.page_grid_item_icon));
                    return convertView;
                }
            });
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mOnItemClickListener != null) {
                        // Example: the fifth cell of page 1 reports 14.
                        mOnItemClickListener.onItemClick(first + position);
                    }
                }
            });
            container.addView(grid);
            // The grid itself is the key object, which isViewFromObject matches by identity.
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int page, Object object) {
            container.removeView((View) object);
        }
    }
}
