package com.welravio.app.shitai.bean.category;

import com.welravio.app.shitai.bean.content.ContentItem;

/**
 * One category tab parsed from a reply, with its title, icon, default flag, the target view it
 * opens and any programs listed under it; params is the only field with a setter, so it can be
 * filled or replaced after parsing.
 */
public class CategoryItem {
    private String title;
    private String iconUrl;
    private boolean isDefault;
    private CategoryTargetView params;
    private ContentItem[] programs;

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public CategoryTargetView getParams() {
        return params;
    }

    public void setParams(CategoryTargetView params) {
        this.params = params;
    }

    public ContentItem[] getPrograms() {
        return programs;
    }
}
