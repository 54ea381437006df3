/*
 * Binds BaseBean's type parameter to a ContentData that holds only a ChannelItem array.
 */
package com.welravio.app.shitai.bean.channel;

import com.welravio.app.shitai.bean.BaseBean;

public class Channel extends BaseBean<Channel.ContentData>{
	public class ContentData{
		private ChannelItem[] items;

		public ChannelItem[] getItems() {
			return items;
		}

		public void setItems(ChannelItem[] items) {
			this.items = items;
		}

	}
}
