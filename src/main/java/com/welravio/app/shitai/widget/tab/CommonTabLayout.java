/*
 * Only passes its constructor arguments up to LinearLayout, so it lays out its children like a
 * plain LinearLayout and can be inflated from XML.
 */
package com.welravio.app.shitai.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Tab strip not bound to a ViewPager, whose tabs are CustomTabEntity items.
 */
public class CommonTabLayout extends LinearLayout {

    public CommonTabLayout(Context context) {
        super(context);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
