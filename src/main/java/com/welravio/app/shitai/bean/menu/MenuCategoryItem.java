/*
 * A titled group of menu entries, one heading together with its MenuItem array.
 */
package com.welravio.app.shitai.bean.menu;

public class MenuCategoryItem {
    private String title;
    private MenuItem[] menuItems;

    public String getTitle() {
        return title;
    }

    public MenuItem[] getMenuItems() {
        return menuItems;
    }
}
