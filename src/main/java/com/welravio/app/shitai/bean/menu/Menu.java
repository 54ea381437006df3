/*
 * Binds BaseBean's type parameter to a ContentData holding a title and three MenuItem arrays:
 * left, right and personal.
 */
package com.welravio.app.shitai.bean.menu;

import com.welravio.app.shitai.bean.BaseBean;

public class Menu extends BaseBean<Menu.ContentData> {

	public class ContentData {
		private String title;
		private MenuItem[] leftItems;
		private MenuItem[] rightItems;
		/**
		 * The field is spelled personnalItems while its accessors say Personal. Anything that
		 * binds by field name rather than by accessor must use the double-n spelling.
		 */
		private MenuItem[] personnalItems;

		public MenuItem[] getPersonalItems() {
			return personnalItems;
		}

		public void setPersonalItems(MenuItem[] personalItems) {
			this.personnalItems = personalItems;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public MenuItem[] getLeftItems() {
			return leftItems;
		}

		public void setLeftItems(MenuItem[] leftItems) {
			this.leftItems = leftItems;
		}

		public MenuItem[] getRightItems() {
			return rightItems;
		}

		public void setRightItems(MenuItem[] rightItems) {
			this.rightItems = rightItems;
		}

	}
}
