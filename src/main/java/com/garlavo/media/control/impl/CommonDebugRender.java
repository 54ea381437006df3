/*
 * Shows each debug string the controller supplies as its text, and each new string replaces the
 * previous one.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garlavo.media.control.VideoController;

public class CommonDebugRender extends TextView implements VideoController.DebugRender {

    public CommonDebugRender(Context context) {
        super(context);
    }

    public CommonDebugRender(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonDebugRender(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setDebugInformation(String information) {
        setText(information);
    }

}
