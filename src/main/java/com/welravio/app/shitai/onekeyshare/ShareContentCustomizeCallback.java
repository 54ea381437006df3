/*
 * Lets callers adjust share parameters per platform just before sharing happens.
 */
package com.welravio.app.shitai.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * 分享内容定制回调接口，允许在分享之前对不同社交平台的分享参数和内容定制
 *
 */
public interface ShareContentCustomizeCallback {

	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
	
}
