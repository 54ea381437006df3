/*
 * Groups a title, a tag number and a tag total, all strings, with a list of ContentItem.
 */
package com.welravio.app.shitai.bean.special;

import com.welravio.app.shitai.bean.content.ContentItem;

import java.util.ArrayList;

public class Tags {
	private String tagNumber;

	private String tagTotal;

	private String title;

	/**
	 * Null until setItems. getItems returns this same list, so changes the caller makes to it are
	 * seen here.
	 */
	private ArrayList<ContentItem> items;

	public String getTagNumber() {
		return tagNumber;
	}

	public void setTagNumber(String tagNumber) {
		this.tagNumber = tagNumber;
	}

	public String getTagTotal() {
		return tagTotal;
	}

	public void setTagTotal(String tagTotal) {
		this.tagTotal = tagTotal;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<ContentItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<ContentItem> items) {
		this.items = items;
	}

}
