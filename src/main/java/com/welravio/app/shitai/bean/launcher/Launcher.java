/*
 * Binds BaseBean's type parameter to a ContentData that holds only a LauncherItem array.
 */
package com.welravio.app.shitai.bean.launcher;

import com.welravio.app.shitai.bean.BaseBean;

public class Launcher extends BaseBean<Launcher.ContentData>{
	
	public class ContentData{
		private LauncherItem[] items;

		public LauncherItem[] getItems() {
			return items;
		}

		public void setItems(LauncherItem[] items) {
			this.items = items;
		}
		
	}
}
