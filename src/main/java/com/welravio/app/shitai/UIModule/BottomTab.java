/*
 * A five-tab bottom bar inflated from a layout, in which each tab holds a normal icon and a
 * pressed icon. Every click on a tab container goes through onClick, whether it comes from the
 * user or from the clickSecondTab-style helpers. onClick first resets every tab to its normal icon
 * and then swaps in the pressed icon of the clicked tab, so at most one tab shows as pressed. It
 * then reports the chosen tab to the registered OnClickTabLister as a zero-based position.
 */
package com.welravio.app.shitai.UIModule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welravio.app.shitai.R;

public class BottomTab extends LinearLayout implements View.OnClickListener {

    /**
     * Clickable tab containers; all five send their clicks to this view's onClick, which tells
     * them apart by view id.
     */
    private View tabView1;
    private View tabView2;
    private View tabView3;
    private View tabView4;
    private View tabView5;

    private OnClickTabLister listener;

    /**
     * Icons shown while a tab is not selected; each one is hidden only while its own tab is the
     * selected one.
     */
    private ImageView ivTabNor1;
    private ImageView ivTabNor2;
    private ImageView ivTabNor3;
    private ImageView ivTabNor4;
    private ImageView ivTabNor5;

    /**
     * Icons shown only for the selected tab; each click hides all five before showing one.
     */
    private ImageView ivTabPress1;
    private ImageView ivTabPress2;
    private ImageView ivTabPress3;
    private ImageView ivTabPress4;
    private ImageView ivTabPress5;

    public void setListener(OnClickTabLister listener) {
        this.listener = listener;
    }

    public BottomTab(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_bottom_tab, this);
        init();
    }

    public BottomTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_bottom_tab, this);
        init();
    }

    /**
     * Runs after inflation in both constructors, because findViewById only finds these children
     * once the layout has been inflated into this view.
     */
    public void init() {
        tabView1 = findViewById(R.id.fl_tab_1);
        tabView1.setOnClickListener(this);
        tabView2 = findViewById(R.id.fl_tab_2);
        tabView2.setOnClickListener(this);
        tabView3 = findViewById(R.id.fl_tab_3);
        tabView3.setOnClickListener(this);
        tabView4 = findViewById(R.id.fl_tab_4);
        tabView4.setOnClickListener(this);
        tabView5 = findViewById(R.id.fl_tab_5);
        tabView5.setOnClickListener(this);
        ivTabNor1 = (ImageView) findViewById(R.id.iv_tab_nor_1);
        ivTabNor2 = (ImageView) findViewById(R.id.iv_tab_nor_2);
        ivTabNor3 = (ImageView) findViewById(R.id.iv_tab_nor_3);
        ivTabNor4 = (ImageView) findViewById(R.id.iv_tab_nor_4);
        ivTabNor5 = (ImageView) findViewById(R.id.iv_tab_nor_5);
        ivTabPress1 = (ImageView) findViewById(R.id.iv_tab_press_1);
        ivTabPress2 = (ImageView) findViewById(R.id.iv_tab_press_2);
        ivTabPress3 = (ImageView) findViewById(R.id.iv_tab_press_3);
        ivTabPress4 = (ImageView) findViewById(R.id.iv_tab_press_4);
        ivTabPress5 = (ImageView) findViewById(R.id.iv_tab_press_5);
    }

    /**
     * Selects a tab in code exactly as a user tap would, listener callback included; for example,
     * clickThirdTab passes tabView3 to onClick, which shows the third pressed icon and ends in
     * onClickTab(2).
     */
    public void clickSecondTab() {
        onClick(tabView2);
    }

    public void clickThirdTab() {
        onClick(tabView3);
    }

    public void clickFourthTab() {
        onClick(tabView4);
    }

    @Override
    public void onClick(View view) {
        // Ids other than the five tab containers fall through with no visibility change and no
        // callback.
        switch (view.getId()) {
            case R.id.fl_tab_1:
                // The reset comes before the highlight so the previously selected tab loses its
                // pressed icon; in the opposite order setAllPressGone would also hide the pressed
                // icon just shown.
                setAllNorVisible();
                setAllPressGone();
                ivTabPress1.setVisibility(VISIBLE);
                ivTabNor1.setVisibility(GONE);
                // Positions are zero-based, one less than the number in the tab's id.
                listener.onClickTab(0);
                break;
            case R.id.fl_tab_2:
                setAllNorVisible();
                setAllPressGone();
                ivTabPress2.setVisibility(VISIBLE);
                ivTabNor2.setVisibility(GONE);
                listener.onClickTab(1);
                break;
            case R.id.fl_tab_3:
                setAllNorVisible();
                setAllPressGone();
                ivTabPress3.setVisibility(VISIBLE);
                ivTabNor3.setVisibility(GONE);
                listener.onClickTab(2);
                break;
            case R.id.fl_tab_4:
                setAllNorVisible();
                setAllPressGone();
                ivTabPress4.setVisibility(VISIBLE);
                ivTabNor4.setVisibility(GONE);
                listener.onClickTab(3);
                break;
            case R.id.fl_tab_5:
                setAllNorVisible();
                setAllPressGone();
                ivTabPress5.setVisibility(VISIBLE);
                ivTabNor5.setVisibility(GONE);
                listener.onClickTab(4);
                break;
        }
    }

    private void setAllNorVisible() {
        ivTabNor1.setVisibility(VISIBLE);
        ivTabNor2.setVisibility(VISIBLE);
        ivTabNor3.setVisibility(VISIBLE);
        ivTabNor4.setVisibility(VISIBLE);
        ivTabNor5.setVisibility(VISIBLE);
    }
    private void setAllPressGone() {
        ivTabPress1.setVisibility(GONE);
        ivTabPress2.setVisibility(GONE);
        ivTabPress3.setVisibility(GONE);
        ivTabPress4.setVisibility(GONE);
        ivTabPress5.setVisibility(GONE);
    }

    public interface OnClickTabLister {
        void onClickTab(int position);
    }
}
