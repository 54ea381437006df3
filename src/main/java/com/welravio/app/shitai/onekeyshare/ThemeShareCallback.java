/*
 * Receives prepared per-platform share data and carries out the share.
 */
package com.welravio.app.shitai.onekeyshare;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public interface ThemeShareCallback {
	
	public void doShare(HashMap<Platform, HashMap<String, Object>> shareData);
}
