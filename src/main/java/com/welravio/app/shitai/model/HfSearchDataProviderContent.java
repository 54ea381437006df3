/*
 * Builds the search request body for paging Content from the item's menu id, the item's own id,
 * the page and a search term in args[0], while the base class does the fetching and parsing.
 */
package com.welravio.app.shitai.model;

import com.welravio.app.shitai.api.FeedApi;
import com.welravio.app.shitai.bean.category.CategoryTargetView;
import com.welravio.app.shitai.bean.content.Content;

public class HfSearchDataProviderContent extends BaseDataProviderContent<Content> {

    private static HfSearchDataProviderContent instance;

    public static HfSearchDataProviderContent getInstance() {
        if (instance == null) {
            instance = new HfSearchDataProviderContent(Content.class);
        }
        return instance;
    }

    protected HfSearchDataProviderContent(Class<Content> clazz) {
        super(clazz);
    }

    @Override
    protected String getJsonValue(CategoryTargetView item, int page, String... args) {
        // Throws ArrayIndexOutOfBoundsException if args is empty.
        return FeedApi.getHfSearchContentJsonValue(item.getMenuId(), item.getId(), page, args[0]);
    }

}
