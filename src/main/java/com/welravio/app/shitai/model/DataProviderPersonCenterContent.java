/*
 * Content provider for a person's page. It uses the same paged, stored fetch, but the body names
 * both the stored user id and the person whose content is shown.
 */
package com.welravio.app.shitai.model;

import android.text.TextUtils;

import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.api.FeedApi;
import com.welravio.app.shitai.bean.category.CategoryTargetView;
import com.welravio.app.shitai.bean.content.Content;
import com.welravio.app.shitai.common.PreferenceUtil;

public class DataProviderPersonCenterContent extends DataProviderContent {
	private static DataProviderPersonCenterContent instance;

	public static DataProviderPersonCenterContent getInstance() {
		if (instance == null) {
			instance = new DataProviderPersonCenterContent(Content.class);
		}

		return instance;
	}

	protected DataProviderPersonCenterContent(Class<Content> clazz) {
		super(clazz);
	}

	protected String getJsonValue(CategoryTargetView item, int page, String... args) {
		String uid = PreferenceUtil.getInstance(MyApplication.getInstance()).getString(
				"preference_user_id");
		// Requires at least one arg. A null or empty args[0] falls back to the stored user id, so
		// the current user's own content is requested.
		String personId = args[0];
		if (TextUtils.isEmpty(personId)) {
			personId = uid;
		}
		return FeedApi.getPersonCenterContentJsonValue(item.getMenuId(), uid, personId,page);
	}
	
}
