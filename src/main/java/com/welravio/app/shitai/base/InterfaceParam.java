/*
 * Contract for views that store a typed parameter and redraw from it.
 */
package com.welravio.app.shitai.base;

public interface InterfaceParam<T> {
	public abstract void setParam(T param);

	public abstract T getParam();

	public abstract void updateView();
}
