/* Stand-in for FlycoTabLayout's SlidingTabLayout: a horizontally scrolling strip with one text tab
 * per page of a ViewPager. The tab of the current page is drawn in the accent colour with an
 * underline that follows the pager while it scrolls. Tapping a tab shows its page. Only the
 * members the app calls are supplied; no custom XML attributes are read. */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

public class SlidingTabLayout extends HorizontalScrollView {

    private static final int COLOR_SELECTED = 0xFFD32F2F;
    private static final int COLOR_NORMAL = 0xFF666666;
    private static final float TEXT_SIZE_SP = 15f;
    private static final int TAB_PADDING_DP = 12;
    private static final int TAB_PADDING_VERTICAL_DP = 8;
    private static final int INDICATOR_HEIGHT_DP = 2;

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTabPadding;
    private final int mTabPaddingVertical;
    private final int mIndicatorHeight;

    private ViewPager mViewPager;
    private OnTabSelectListener mListener;

    // The tab drawn as selected (colour).
    private int mSelectedTab;
    // Where the underline is: the page at the left edge of the pager and how far it has moved on.
    private int mIndicatorPosition;
    private float mIndicatorOffset;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mIndicatorPosition = position;
            mIndicatorOffset = positionOffset;
            scrollToIndicator();
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            updateTabStyles(position);
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                // A jump without animation: no scroll callbacks may follow, so move the underline now.
                mIndicatorPosition = position;
                mIndicatorOffset = 0f;
                scrollToIndicator();
                invalidate();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
        }
    };

    private final ViewPager.OnAdapterChangeListener mAdapterListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            notifyDataSetChanged();
        }
    };

    private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = mTabsContainer.indexOfChild(v);
            if (position < 0) {
                return;
            }
            int current = mViewPager != null ? mViewPager.getCurrentItem() : mSelectedTab;
            if (position != current) {
                setCurrentTab(position);
                if (mListener != null) {
                    mListener.onTabSelect(position);
                }
            } else if (mListener != null) {
                mListener.onTabReselect(position);
            }
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mTabPadding = (int) (TAB_PADDING_DP * density + 0.5f);
        mTabPaddingVertical = (int) (TAB_PADDING_VERTICAL_DP * density + 0.5f);
        mIndicatorHeight = Math.max(1, (int) (INDICATOR_HEIGHT_DP * density + 0.5f));
        mIndicatorPaint.setColor(COLOR_SELECTED);

        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Binds the strip to the pager and builds the tabs from the titles of its adapter. */
    public void setViewPager(ViewPager viewPager) {
        // A null pager, or one without an adapter, just leaves the strip with no tabs here;
        // FlycoTabLayout's setViewPager throws IllegalStateException for either.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
            mViewPager.removeOnAdapterChangeListener(mAdapterListener);
        }
        mViewPager = viewPager;
        mScrollState = ViewPager.SCROLL_STATE_IDLE;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageListener);
            viewPager.addOnAdapterChangeListener(mAdapterListener);
        }
        notifyDataSetChanged();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    /** Rebuilds the tabs from the pager adapter's current count and page titles. */
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mViewPager != null ? mViewPager.getAdapter() : null;
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // Each tab gets weight 1, so with fillViewport any spare width is shared among the
            // tabs; in FlycoTabLayout tabs wrap their text unless tl_tab_space_equal is set.
            mTabsContainer.addView(createTab(title != null ? title : ""),
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        int current = mViewPager != null ? mViewPager.getCurrentItem() : mSelectedTab;
        mIndicatorPosition = current;
        mIndicatorOffset = 0f;
        updateTabStyles(current);
        requestLayout();
        invalidate();
    }

    /** Shows the page of the given tab; the pager keeps the index within its page count. */
    public void setCurrentTab(int index) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(index);
            // Covers the case where the pager was already on that page and reports nothing.
            updateTabStyles(mViewPager.getCurrentItem());
        } else {
            // With no pager only the strip moves here; FlycoTabLayout's setCurrentTab hands the
            // index straight to the pager.
            mIndicatorPosition = index;
            mIndicatorOffset = 0f;
            updateTabStyles(index);
            scrollToIndicator();
            invalidate();
        }
    }

    private TextView createTab(CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setSingleLine(true);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        tab.setTextColor(COLOR_NORMAL);
        tab.setPadding(mTabPadding, mTabPaddingVertical, mTabPadding, mTabPaddingVertical);
        tab.setOnClickListener(mTabClickListener);
        return tab;
    }

    private void updateTabStyles(int selected) {
        mSelectedTab = selected;
        int count = mTabsContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mTabsContainer.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == selected ? COLOR_SELECTED : COLOR_NORMAL);
            }
            child.setSelected(i == selected);
        }
    }

    // Left and right edge of the underline, in the coordinates of the scrolled content.
    private boolean computeIndicator(float[] out) {
        int count = mTabsContainer.getChildCount();
        if (count == 0) {
            return false;
        }
        int position = Math.max(0, Math.min(mIndicatorPosition, count - 1));
        View tab = mTabsContainer.getChildAt(position);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (mIndicatorOffset > 0f && position + 1 < count) {
            View next = mTabsContainer.getChildAt(position + 1);
            left += (next.getLeft() - left) * mIndicatorOffset;
            right += (next.getRight() - right) * mIndicatorOffset;
        }
        out[0] = mTabsContainer.getLeft() + left;
        out[1] = mTabsContainer.getLeft() + right;
        return right > left;
    }

    // Keeps the underlined tab in the middle of the strip where the content allows it.
    private void scrollToIndicator() {
        float[] edges = new float[2];
        if (getWidth() == 0 || !computeIndicator(edges)) {
            return;
        }
        int target = (int) ((edges[0] + edges[1]) / 2f - getWidth() / 2f);
        scrollTo(Math.max(0, target), 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        scrollToIndicator();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float[] edges = new float[2];
        if (computeIndicator(edges)) {
            int bottom = getHeight() - getPaddingBottom();
            canvas.drawRect(edges[0], bottom - mIndicatorHeight, edges[1], bottom, mIndicatorPaint);
        }
    }
}
