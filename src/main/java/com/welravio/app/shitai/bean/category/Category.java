package com.welravio.app.shitai.bean.category;

import com.welravio.app.shitai.bean.BaseBean;

/**
 * Category reply: BaseBean bound to ContentData, which carries a type, a menu id and the tab
 * items; items stays null when the reply has none.
 */
public class Category extends BaseBean<Category.ContentData> {
    public static class ContentData {
        private String type;
        private String menuId;
        private CategoryItem[] items;

        public String getType() {
            return type;
        }

        public String getMenuId() {
            return menuId;
        }

        public CategoryItem[] getItems() {
            return items;
        }
    }
}
