/*
 * Binds BaseBean's type parameter to a ContentData whose only field is a MenuCategoryItem array
 * named menuCategory.
 */
package com.welravio.app.shitai.bean.menu;

import com.welravio.app.shitai.bean.BaseBean;

public class MenuCategory extends BaseBean<MenuCategory.ContentData>{
	
	public class ContentData{
		
		private MenuCategoryItem[] menuCategory;

		public MenuCategoryItem[] getMenuCategory() {
			return menuCategory;
		}

		public void setMenuCategory(MenuCategoryItem[] menuCategory) {
			this.menuCategory = menuCategory;
		}
		
		
	}

}
