/*
 * Singleton BaseDataProviderContent for Content lists that uses the base request body; its page
 * store is shared by every caller of this getInstance.
 */
package com.welravio.app.shitai.model;

import com.welravio.app.shitai.bean.content.Content;

public class DataProviderContent extends BaseDataProviderContent<Content> {
	private static DataProviderContent instance;

	public static DataProviderContent getInstance() {
		if (instance == null) {
			instance = new DataProviderContent(Content.class);
		}

		return instance;
	}

	protected DataProviderContent(Class<Content> clazz) {
		super(clazz);
	}
}
