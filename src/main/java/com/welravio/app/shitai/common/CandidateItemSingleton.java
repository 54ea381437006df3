/*
 * Holds one process-wide list of content items, created lazily by the first getInstance call and
 * handed out by reference.
 */
package com.welravio.app.shitai.common;

import com.welravio.app.shitai.bean.content.ContentItem;

import java.util.ArrayList;

public class CandidateItemSingleton {
	private static CandidateItemSingleton instance = null;
	private ArrayList<ContentItem> list;

	private CandidateItemSingleton() {
		list = new ArrayList<ContentItem>();
	}

	public static CandidateItemSingleton getInstance() {
		if (instance == null) {
			instance = new CandidateItemSingleton();
		}
		return instance;
	}

	public ArrayList<ContentItem> getList() {
		return list;
	}

	/**
	 * Replaces the shared list; anyone still holding the list returned earlier by getList keeps
	 * the old one.
	 */
	public void setList(ArrayList<ContentItem> list) {
		this.list = list;
	}

}
