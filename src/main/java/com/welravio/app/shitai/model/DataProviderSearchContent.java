/*
 * Search variant of DataProviderContent: a lazily created shared instance reuses the parent's
 * fetch flow for Content and only replaces the request body with one built from the item's menu
 * id, the page and the search term.
 */
package com.welravio.app.shitai.model;

import com.welravio.app.shitai.api.FeedApi;
import com.welravio.app.shitai.bean.category.CategoryTargetView;
import com.welravio.app.shitai.bean.content.Content;

public class DataProviderSearchContent extends DataProviderContent {

    private static DataProviderSearchContent instance;

    public static DataProviderSearchContent getInstance() {
        if (instance == null) {
            instance = new DataProviderSearchContent(Content.class);
        }

        return instance;
    }

    protected DataProviderSearchContent(Class<Content> clazz) {
        super(clazz);
    }

    @Override
    protected String getJsonValue(CategoryTargetView item, int page, String... args) {
        // args[0] must hold the search term or this throws.
        return FeedApi
                .getSearchContentJsonValue(item.getMenuId(), page, args[0]);
    }

}
