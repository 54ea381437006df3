/*
 * Holds one followLink string, null until set.
 */
package com.welravio.app.shitai.bean.summary;

public class FollowLinkItem {
	private String followLink;

	public String getFollowLink() {
		return followLink;
	}

	public void setFollowLink(String followLink) {
		this.followLink = followLink;
	}

}
