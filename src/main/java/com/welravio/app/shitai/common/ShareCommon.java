/*
 * Builds share links for feed items, videos and the app download page, then sends them through
 * ShareSDK in one of three ways: straight to one platform, through the OnekeyShare picker, or
 * through the system share chooser via an ACTION_SEND intent. singleShare and every show* method
 * first store page, column and location in this singleton's fields, and the picker-based ones also
 * store title and context. The callbacks read these fields later to log and record a BuryUtils
 * tracking point, so each new share overwrites what the previous one left. Feed links start from
 * the base URL that ConfigManager returns for "feed.share.html", and toasts from SDK callbacks are
 * posted through the application handler.
 */
package com.welravio.app.shitai.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.MainActivity;
import com.welravio.app.shitai.api.Base64Coder;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.api.CreditManager;
import com.welravio.app.shitai.onekeyshare.OnekeyShare;
import com.welravio.app.shitai.onekeyshare.ShareContentCustomizeCallback;
import com.welravio.app.shitai.utils.BuryUtils;
import com.welravio.app.shitai.utils.ToastUtil;

import java.util.HashMap;

/**
 * 分享公用类。
 */
public class ShareCommon implements ShareContentCustomizeCallback, PlatformActionListener{

	private static final String TAG = "flag--";
	/**
	 * Single instance created lazily, so every share writes the same fields and a later share
	 * overwrites an earlier one's tracking data before its callback arrives.
	 */
	private static ShareCommon shareInstance = null;
	/**
	 * Context of the latest picker share; onComplete casts it to Activity for tracking, and
	 * addCredit prefers it over the context it is given.
	 */
	private Context mContext;
	/**
	 * Title of the latest picker share; onShare puts it on WechatMoments params and onComplete
	 * records it as the event name.
	 */
	private String mTitle;
	private String mPlatformName = "";	//平台名称
	private String mBasePage ="-";		//页面名称
	private String mPageTitle ="-";		//栏目名称
	private String mTabTitle ="-";		//位置名称

	private ShareCommon() {
	}

	public static ShareCommon getInstance() {
		if (shareInstance == null) {
			shareInstance = new ShareCommon();
		}
		return shareInstance;
	}
	
	//获取平台名称
	public String getPlatFormName(String platform){
		
		// Matches the ShareSDK platform name exactly and case-sensitively, and any other name
		// returns null, which ends up as "分享_null" in the tracking event; a null argument throws
		// NullPointerException.
		if(platform.equals("Wechat"))
			return "微信";
		else if(platform.equals("WechatMoments"))
			return "朋友圈";
		else if(platform.equals("QZone"))
			return "QQ空间";
		else if(platform.equals("QQ"))
			return "QQ";
		else
			return null;
	}

	/**
	 * 直接分享到指定平台，不弹出分享框
	 * 
	 * @param platForm
	 * @param context
	 */
	public void singleShare(final String platForm, final Context context, final String title, String menuId, String id,
			String imageUrl, String content, final Activity activity,final String page,final String column,final String location) {
		
		// Stored in fields rather than read from the parameters, because the listener's onComplete
		// reads these fields when the share finishes.
		mBasePage = page;
		mPageTitle = column;
		mTabTitle = location;
		Log.d(TAG, "singleShare (ShareCommon.java:88)-->>页面："+mBasePage+" 栏目："+mPageTitle+" 位置："+mTabTitle);
		
		ConfigManager instance = ConfigManager.instance();
		String shareURL = instance.getUrlById("feed.share.html");
		String url;
		// News-type menus share one news.html page, and any other menuId gets its own page: menuId
		// "policy" with id "12" gives shareURL + "policy.html?menuId=policy&id=12&handleFlag=1",
		// with id placed as given.
		if (menuId.equalsIgnoreCase("allpeople") || menuId.equalsIgnoreCase("industryfeature")) {
			url = shareURL + "news.html?menuId=" + menuId + "&id=" + id + "&handleFlag=1";
		} else {
			url = shareURL + menuId + ".html?" + "menuId=" + menuId + "&id=" + id + "&handleFlag=1";
		
		}

		Platform.ShareParams shareParams = new Platform.ShareParams(); 

		//判断是否是朋友或者朋友圈
	   	if (platForm.equalsIgnoreCase(WechatMoments.NAME) || platForm.equalsIgnoreCase(Wechat.NAME)) {
	   		shareParams.setShareType(Platform.SHARE_WEBPAGE);  //设置分享类型为链接  
		}

		shareParams.setUrl(url);
		shareParams.setTitleUrl(url);

		// A null or empty body falls back to the share_content string resource.
		if (content == null || content.length() == 0) {
			content = context.getString(R.string.share_content);
		}
		shareParams.setText(content);
		shareParams.setTitle(title);
		// Without an image URL, the launch image path stored on the application is attached as a
		// local file instead.
		if (imageUrl == null || imageUrl.length() == 0) {
			shareParams.setImagePath(MyApplication.getInstance().mLanuchImagePath);
		} else {
			shareParams.setImageUrl(imageUrl);
		}

		// The listener captures context, activity, title and platForm, while the page data it
		// records comes from the shared fields at callback time.
		Platform platform = ShareSDK.getPlatform(platForm);
		platform.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				postToast(context, "分享失败", R.drawable.ic_toast_sad);
				Log.d(TAG, "(ShareCommon.java:132)-->>");
				
			}
			
			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				
				Log.d(TAG, "onComplete(ShareCommon.java:123)-->>"+platform.getName()
						+" 页面："+mBasePage
						+" 栏目："+mPageTitle
						+" 位置："+mTabTitle
						+" 事件名称："+title);
				
				postToast(context, "分享成功", R.drawable.ic_toast_happy);
				
				// The event name carries the platform label, so platForm "Wechat" gives "分享_微信".
				BuryUtils.buryPoint(activity, mBasePage, mPageTitle, mTabTitle, "分享_"+getPlatFormName(platForm), title);
				
			}
			
			@Override
			public void onCancel(Platform platform, int action) {
				postToast(context, "取消分享", R.drawable.ic_toast_happy);
				Log.d(TAG, "(ShareCommon.java:137)-->>");
			}
		});
		platform.share(shareParams);
		// This toast is shown right after share is called, without waiting for any listener
		// callback.
		ToastUtil.showToast(context, "分享操作正在后台进行...", R.drawable.ic_toast_happy);
	}

	
	/**
	 * 弹出分享框进行分享
	 * 
	 * @param context
	 * @param title
	 * @param menuId
	 * @param id
	 * @param imageUrl
	 * @param content
	 */
	public void showShare(Context context, String title, String menuId, String id, String imageUrl, String content,final String page,final String column,final String location) {

		mBasePage = page;
		mPageTitle = column;
		mTabTitle = location;
		Log.d(TAG, "showShare(ShareCommon.java:149)  页面："+mBasePage+" 栏目："+mPageTitle+" 位置："+mTabTitle);
		
		ConfigManager instance = ConfigManager.instance();
		String shareURL = instance.getUrlById("feed.share.html");
		String url;
		// Uses the same URL rule as singleShare.
		if (menuId.equalsIgnoreCase("allpeople") || menuId.equalsIgnoreCase("industryfeature")) {
			url = shareURL + "news.html?menuId=" + menuId + "&id=" + id + "&handleFlag=1";
		} else {
			url = shareURL + menuId + ".html?" + "menuId=" + menuId + "&id=" + id + "&handleFlag=1";
		}
		// Kept so that onShare and onComplete, which run later through the callbacks set below,
		// can read them.
		mTitle = title;
		mContext = context;
		
		if (content == null || content.length() == 0) {
			content = context.getString(R.string.share_content);
		}
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(mTitle);
		oks.setTitleUrl(url);
		oks.setText(content);
		if (imageUrl == null || imageUrl.length() == 0) {
			oks.setImagePath(MyApplication.getInstance().mLanuchImagePath);
		} else {
			oks.setImageUrl(imageUrl);
		}
		oks.setUrl(url);
		oks.setComment(content);
		oks.setSite(context.getString(R.string.app_name));
		oks.setSiteUrl(url);
		// This object is both the result callback and the content customizer, so onShare can
		// adjust params for each platform and onComplete can record tracking.
		oks.setCallback(this);
		oks.setShareContentCustomizeCallback(this);
		// 启动分享
		oks.show(context);

	}

	// 普通分享
	public void showShareNormal(Context context, String url, String title, String content, String imageUrl,final String basePage,final String pageTitle,final String tabTitle) {
		
		mBasePage = basePage;
		mPageTitle = pageTitle;
		mTabTitle = tabTitle;
		Log.d(TAG, "showShareNormal(ShareCommon.java:211)  页面："+mBasePage+" 栏目："+mPageTitle+" 位置："+mTabTitle+" 名称："+mTitle);
		
		if (content == null || content.length() == 0) {
			content = context.getString(R.string.share_content);
		}
		mTitle = title;
		mContext = context;
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		oks.setTitleUrl(url);
		oks.setText(content);
		 // Only null falls back to the launch image; an empty string goes to setImageUrl, unlike
		 // in showShare.
		 if (imageUrl == null) {
			 oks.setImagePath(MyApplication.getInstance().mLanuchImagePath);
		 } else {
			 oks.setImageUrl(imageUrl);
		 }
		oks.setUrl(url);
		oks.setComment(content);
		oks.setSite(context.getString(R.string.app_name));
		oks.setSiteUrl(url);
		oks.setCallback(this);
		oks.setShareContentCustomizeCallback(this);
		// 启动分享
		oks.show(context);
	}

	// 短视频列表页分享
	public void showVideoList(Context context, final String page,final String column,final String location) {
		
		mBasePage = page;
		mPageTitle = column;
		mTabTitle = location;
		Log.d(TAG, "showVideoList(ShareCommon.java:258)  页面："+mBasePage+" 栏目："+mPageTitle+" 位置："+mTabTitle+" 名称："+mTitle);
		
		ConfigManager instance = ConfigManager.instance();
		String url = instance.getUrlById("feed.share.vod.page");
		// With no "feed.share.vod.page" URL configured nothing is shown, and the stored title and
		// context stay as they were.
		if (!TextUtils.isEmpty(url)) {
			mTitle = context.getString(R.string.app_name);
			mContext = context;
			String content = context.getString(R.string.share_content);
			OnekeyShare oks = new OnekeyShare();
			oks.disableSSOWhenAuthorize(); // 关闭SSO授权
			oks.setTitle(mTitle);
			oks.setTitleUrl(url);
			oks.setText(content);
			oks.setImagePath(MyApplication.getInstance().mLanuchImagePath);
			oks.setUrl(url);
			oks.setComment(mTitle);
			oks.setSite(context.getString(R.string.app_name));
			oks.setSiteUrl(url);
			oks.setCallback(this);
			oks.setShareContentCustomizeCallback(this);
			// 启动分享
			oks.show(context);
		}
	}

	/**
	 * Shares a video page whose query carries the video URL, the encoded title and summary, and
	 * the cover URL.
	 */
	public void showVideoShare(Context context, String title, String menuId, String videoUrl, String summary, String imageUrl,final String page,final String column,final String location) {
		
		mBasePage = page;
		mPageTitle = column;
		mTabTitle = location;
		Log.d(TAG, "showVideoShare(ShareCommon.java:310)  页面："+mBasePage+" 栏目："+mPageTitle+" 位置："+mTabTitle+" 名称："+mTitle);
		
		ConfigManager instance = ConfigManager.instance();
		String shareURL = instance.getUrlById("feed.share.html");
		// Title and summary are Base64 encoded so that arbitrary text fits in the query. The video
		// URL and the encoded title and summary are percent-encoded; the cover URL is inserted as it is.
		String url = shareURL + menuId + ".html?vod=" + Uri.encode(videoUrl) + "&title=" + Uri.encode(Base64Coder.encodeString(title)) + "&summary="
				+ Uri.encode(Base64Coder.encodeString(summary)) + "&videoCoverImgUrl=" + imageUrl;
		mTitle = title;
		mContext = context;
		String string = context.getString(R.string.share_content);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize(); // 关闭SSO授权
		oks.setTitle(mTitle);
		oks.setTitleUrl(url);
		// The share text carries the link itself, appended directly after the share_content
		// string.
		oks.setText(string + url);
		if (imageUrl == null) {
			oks.setImagePath(MyApplication.getInstance().mLanuchImagePath);
		} else {
			oks.setImageUrl(imageUrl);
		}
		oks.setUrl(url);
		oks.setComment(string);
		oks.setSite(context.getString(R.string.app_name));
		oks.setSiteUrl(url);
		oks.setCallback(this);
		oks.setShareContentCustomizeCallback(this);
		// 启动分享
		oks.show(context);
	}

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		// Runs for each chosen platform before sending: only Wechat gets this object as its action
		// listener here, and WechatMoments gets the stored title when one is set.
		if (Wechat.NAME.equals(platform.getName())) {
			// 微信注册回调
			platform.setPlatformActionListener(this);
		}
		if (WechatMoments.NAME.equals(platform.getName()) && !TextUtils.isEmpty(mTitle)) {
			paramsToShare.setTitle(mTitle);
		}

	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {

		Log.d(TAG, "onComplete (ShareCommon.java:398)-->>页面："+mBasePage+" 栏目："+mPageTitle+" 位置："+mTabTitle+" 名称："+mTitle);
		
		// mContext must be an Activity here, or the cast throws ClassCastException.
		BuryUtils.buryPoint((Activity) mContext, mBasePage, mPageTitle, mTabTitle, "分享_"+getPlatFormName(platform.getName()), mTitle);
		
		if ((Constants.APP_TYPE != 4)&&(Constants.APP_TYPE != 6)) {
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		Log.d(TAG, "onError(ShareCommon.java:422)-->>"+platform.getName());
		postToast(MyApplication.getInstance(), "分享失败", R.drawable.ic_toast_sad);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Log.d(TAG, "onCancel (ShareCommon.java:390)-->>"+platform.getName());
	}

	public void statusChange2Pause() {
	}

	/**
	 * 判断应用是否安装
	 * 
	 * @param name
	 * @return
	 */
	private boolean isInstalled(String name) {
		PackageInfo localPackageInfo = null;
		String appName;
		// Both Wechat platform names map to WechatAppPackageName and every other name maps to
		// QQAppPackageName; getPackageInfo throwing NameNotFoundException means the app is not
		// installed.
		if (Wechat.NAME.equals(name) || WechatMoments.NAME.equals(name)) {
			appName = WechatAppPackageName;
		} else {
			appName = QQAppPackageName;
		}
		try {
			localPackageInfo = MyApplication.getInstance().getPackageManager().getPackageInfo(appName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			localPackageInfo = null;
			e.printStackTrace();
		}
		if (localPackageInfo != null)
			return true;
		else
			return false;
	}

	private String WechatAppPackageName = "com.tencent.mm";
	private String QQAppPackageName = "com.tencent.mobileqq";
	private String SinaWeiboAppPackageName = "com.sina.weibo";
	private boolean startActivityFlag = false;

	/**
	 * 跳转App的分享
	 * 
	 * @param content
	 */
	public void toastShare(final Context context, String content) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Wraps content in # marks before the share_content string, so content "abc" gives "#abc#"
		// followed by that string.
		intent.putExtra(Intent.EXTRA_TEXT, "#" + content + "#" + context.getString(R.string.share_content));
		intent.setFlags(268435456);
		context.startActivity(Intent.createChooser(intent, "分享"));
		startActivityFlag = true;
		if ((Constants.APP_TYPE != 4)&&(Constants.APP_TYPE != 6)) {
		}

	}

	/**
	 * 跳转App的分享
	 * 
	 * @param
	 */
	public void toastShare(final Context context) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		ConfigManager instance = ConfigManager.instance();
		String shareURL = instance.getUrlById("feed.download.html");

		String data = context.getString(R.string.share_content) + shareURL;
		intent.putExtra(Intent.EXTRA_TEXT, data);
		intent.setFlags(268435456);
		// The cast requires the context to be MainActivity, which gets the chooser result back
		// with request code 100.
		MainActivity activity = (MainActivity) context;
		activity.startActivityForResult(Intent.createChooser(intent, "分享"), 100);

		startActivityFlag = true;
	}

	/**
	 * 跳转App的分享
	 * 
	 * @param
	 */
	public void toastShareUrl(final Context context, String url) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");

		// The text is the share_content string directly followed by url, with no separator.
		String data = context.getString(R.string.share_content) + url;
		intent.putExtra(Intent.EXTRA_TEXT, data);
		intent.setFlags(268435456);
		context.startActivity(Intent.createChooser(intent, "分享"));

		startActivityFlag = true;
		// Credit is sent as soon as the chooser opens, not when a share completes, and only when
		// APP_TYPE is neither 4 nor 6.
		if ((Constants.APP_TYPE != 4)&&(Constants.APP_TYPE != 6)) {
			addCredit(context);
		}
	}

	/**
	 * add credit
	 * 
	 * @param context
	 */
	private void addCredit(Context context) {
		CreditManager creditManager = CreditManager.getInstance();
		// The animation listener goes to mContext when a picker share has stored one, and
		// otherwise to the given context; the "share" action is always sent with the given
		// context.
		if (mContext != null) {
			creditManager.setCreditAnimaListner(mContext);
		} else {
			creditManager.setCreditAnimaListner(context);
		}
		creditManager.sendAction("share", context);
	}

	/** Posts a toast to the application handler, as share results may arrive off the main thread. */
	private static void postToast(final Context context, final String message, final int icon) {
		MyApplication.getInstance().mHandler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showToast(context, message, icon);
			}
		});
	}
}
