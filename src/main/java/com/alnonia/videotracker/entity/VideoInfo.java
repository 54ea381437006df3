/*
 * Holds the descriptive fields of one tracked video, using "-" or null as unset defaults, and
 * fills the first three extension slots from the Android context at construction. The tag and
 * web-channel setters turn slash-separated paths into at most five tilde-separated levels.
 */
package com.alnonia.videotracker.entity;

import android.content.Context;

import com.alnonia.videotracker.util.CommonUtil;

public class VideoInfo {

	public String VideoID = null;

	public String VideoOriginalName = "-";

	public String VideoName = "-";

	public String VideoUrl = "-";

	public String VideoTag = "-";

	public String VideoTVChannel = "-";

	public String VideoWebChannel = "-";

	public String VideoFocus = null;

	public String VideoParent = null;

	public String extendProperty1 = null;

	public String extendProperty2 = null;

	public String extendProperty3 = null;

	public String extendProperty4 = null;

	public String extendProperty5 = null;

	public String extendProperty6 = null;

	public String extendProperty7 = null;

	public String extendProperty8 = null;

	public String extendProperty9 = null;

	public String extendProperty10 = null;

	public String Cdn = "-";

	public VideoInfo(String videoID, Context context) {
		VideoID = videoID;

		// application name & application version
		extendProperty1 = CommonUtil.getApplicationName(context) + "_Android";
		// Builds on extendProperty1, so an app named "App" at version "1.2" gives
		// "App_Android_1.2".
		extendProperty2 = extendProperty1 + "_"
				+ CommonUtil.getApplicationVersion(context);

		// network type
		extendProperty3 = CommonUtil.getNetworkType(context);
	}

	public void setVideoTag(String value) {
		// 原始系统中有~号，此处对~号进行转义，首先把~、/进行替换
		value = value.replace("~", "");
		value = value.replace("/", "~");
		// split字符串数组，只取前五个元素
		String[] array = value.split("~");
		// Six or more levels are cut to the first five, so "a~b~c~d~e~f" becomes "a~b~c~d~e"; five
		// or fewer levels are kept as they are.
		if (array.length > 5) {
			value = array[0];
			for (int i = 1; i < 5; i++) {
				value += "~" + array[i];
			}
		}
		this.VideoTag = value;
	}

	/**
	 * A null value leaves the previous channel in place, which is "-" by default.
	 */
	public void setVideoWebChannel(String value) {
		if (value != null) {
			// Trims one leading and one trailing slash first, so "/news/sports/" ends up as
			// "news~sports" instead of starting with an empty level.
			value = formatVideoWebChannel(value);
			// 原始系统中有~号，此处对~号进行转义，首先把~、/进行替换
			value = value.replace("~", "");
			value = value.replace("/", "~");
			// split字符串数组，只取前五个元素
			String[] array = value.split("~");
			if (array.length > 5) {
				value = array[0];
				for (int i = 1; i < 5; i++) {
					value += "~" + array[i];
				}
			}
			this.VideoWebChannel = value;
		}
	}

	private String formatVideoWebChannel(String value) {
		if (value.startsWith("/")) {
			value = value.substring(1);
		}
		if (value.endsWith("/")) {
			value = value.substring(0, value.length() - 1);
		}
		return value;
	}
}
