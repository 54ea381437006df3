/*
 * Supplies the request body for paging user list content from the item's menu id, the user id
 * saved in preferences, args[0] and the page; fetching and parsing as UserList stay in
 * BaseDataProviderContent.
 */
package com.welravio.app.shitai.model;

import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.api.FeedApi;
import com.welravio.app.shitai.bean.category.CategoryTargetView;
import com.welravio.app.shitai.bean.follow.UserList;
import com.welravio.app.shitai.common.PreferenceUtil;

public class DataProviderUserContent extends BaseDataProviderContent<UserList> {

    private static DataProviderUserContent instance;

    public static DataProviderUserContent getInstance() {
        if (instance == null) {
            instance = new DataProviderUserContent(UserList.class);
        }
        return instance;
    }

    protected DataProviderUserContent(Class<UserList> clazz) {
        super(clazz);
    }

    @Override
    protected String getJsonValue(CategoryTargetView item, int page, String... args) {
        // Read on every call, so a newly stored id applies from the next page request.
        String uid = PreferenceUtil.getInstance(MyApplication.getInstance()).getString("preference_user_id");

        // args[0] must be present, or this throws.
        return FeedApi.getPersonCenterContentJsonValue(item.getMenuId(), uid, args[0], page);
    }

}
