/*
 * Selectable visual themes for the one-key share menu.
 */
package com.welravio.app.shitai.onekeyshare;

public enum OnekeyShareTheme {

	//默认主题
	CLASSIC,
	//天空蓝主题
	SKYBLUE 
}
