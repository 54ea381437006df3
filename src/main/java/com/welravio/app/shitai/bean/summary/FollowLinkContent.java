/*
 * Binds BaseBean's type parameter to a ContentData that holds only a FollowLinkItem array.
 */
package com.welravio.app.shitai.bean.summary;

import com.welravio.app.shitai.bean.BaseBean;

public class FollowLinkContent extends BaseBean<FollowLinkContent.ContentData> {

	public class ContentData {
		private FollowLinkItem[] items;

		public FollowLinkItem[] getItems() {
			return items;
		}

		public void setItems(FollowLinkItem[] items) {
			this.items = items;
		}

	}

}
