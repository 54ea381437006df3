package com.welravio.app.shitai.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 自定义分享列表Logo的定义类
 *
 */
public class CustomerLogo {
	
	/**
	 * logo的文本
	 */
	public String label;
	
	/**
	 * logo的启用图标
	 */
	public Bitmap enableLogo;
	
	/**
	 * 分享平台logo的非启用图标
	 */
	public Bitmap disableLogo;
	
	/**
	 * 点击分享平台后要执行的事件的监听器
	 */
	public View.OnClickListener listener;
}
