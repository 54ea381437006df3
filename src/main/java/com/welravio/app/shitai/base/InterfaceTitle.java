/*
 * Contract for objects exposing a readable and writable string title.
 */
package com.welravio.app.shitai.base;

public interface InterfaceTitle {
	public abstract String getTitle();

	public abstract void setTitle(String title);
}
