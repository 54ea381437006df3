/*
 * A LinearLayout that holds one typed parameter through InterfaceParam. updateView, empty here and
 * meant for subclasses, runs each time the view is attached to a window, before the superclass's
 * attach handling.
 */
package com.welravio.app.shitai.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 带参数的Viewgroup
 * 
 * @param <T>
 */
public abstract class BaseViewGroup<T> extends LinearLayout implements
		InterfaceParam<T> {
	protected T mParams;
	protected Object objec;

	public BaseViewGroup(Context context) {
		super(context);
	}

	public BaseViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setParam(T param) {
		// Compares by reference, so only the same object skips the assignment.
		if (mParams != param) {
			this.mParams = param;
		}
	}

	@Override
	public T getParam() {
		return mParams;
	}

	@Override
	public void updateView() {
	}

	@Override
	protected void onAttachedToWindow() {
		updateView();
		super.onAttachedToWindow();
	}
}
