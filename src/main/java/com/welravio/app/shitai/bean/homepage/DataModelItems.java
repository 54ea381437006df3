/*
 * One block of the home page: a type text together with a menuItems array and a content items
 * array. Nothing here checks which of the two arrays is filled, so a reader must check each one
 * for null.
 */
package com.welravio.app.shitai.bean.homepage;

import com.welravio.app.shitai.bean.content.ContentItem;
import com.welravio.app.shitai.bean.menu.MenuItem;

public class DataModelItems {
    private String type;
    private MenuItem[] menuItems;
    private ContentItem[] items;

    public String getType() {
        return type;
    }

    public MenuItem[] getMenuItems() {
        return menuItems;
    }

    public ContentItem[] getItems() {
        return items;
    }
}
