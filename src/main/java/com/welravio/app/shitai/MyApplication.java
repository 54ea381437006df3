/*
 * Sets up process-wide state when the app process starts: logging, preferences, crash handling,
 * push and share libraries, tracking fields, location, networking and image loading, screen
 * metrics, a launch image copy, a network-change receiver, config values and storage directories.
 * Other code reaches this through the static getInstance and the static screen and directory
 * fields, which keep their zero or null defaults until onCreate has run. Two Volley request queues
 * share one image cache through two ImageLoaders. Values read from an XML resource overwrite
 * fields on Constants, so code reading Constants.CONFIG_FEED_URL or APP_TYPE sees them only after
 * onCreate.
 */
package com.welravio.app.shitai;

import android.content.IntentFilter;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.WifiControlNetWork;
import com.alnonia.tracker.AlnoniaWebDissector;
import com.alnonia.videotracker.VideoTracker;
import com.amap.api.maps2d.MapsInitializer;
import com.garlavo.media.control.AudioService;
import com.orhanobut.logger.Logger;
import com.welravio.app.shitai.api.GetGPS;
import com.welravio.app.shitai.api.LruImageCache;
import com.welravio.app.shitai.common.MyLog;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.utils.DeviceInfoUtils;
import com.youzan.sdk.YouzanSDK;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParserException;

public class MyApplication extends MultiDexApplication {

	/**
	 * Filled from the display metrics in onCreate and left at 0 until then.
	 */
	public static float SCREEN_DENSITY = 0;
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;
	public static String MOMENTS_VIDEO_CACHE_DIR = null;
	public static String VIDEO_DOWNLOAD_DIR = null;
	/**
	 * Absolute path of the icon PNG written by copyLaunchImage2SD, or null when external storage
	 * is not mounted or the file could not be opened.
	 */
	public String mLanuchImagePath = null;
	public Handler mHandler;
	public GetGPS mGetGps;

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.init("DigitalCity");
		// request.API reads preferences with a null context, so the instance is made here first.
		PreferenceUtil.getInstance(this);
		// The 2D map's MapView reaches its maker's servers unless this is off before one is made.
		MapsInitializer.setNetworkEnable(false);
		AlnoniaWebDissector.getInstance().setup(this);
		// init crash handler
		CrashHandler mCrashHandler = CrashHandler.getInstance();
		mCrashHandler.init(getApplicationContext());

		// 必须调用初始化
		ShareSDK.initSDK(this);
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);

		/** 鹰眼数据采集设备型号 **/
		VideoTracker.setMfrs(DeviceInfoUtils.getSystemModel());
		/** 鹰眼数据采集设备类型 **/
		VideoTracker.setDevice("Android");
		/** 鹰眼数据采集操作系统版本 **/
		VideoTracker.setChip(DeviceInfoUtils.getOsVersion());
		Log.d("flag--", "onCreate(MyApplication.java:92)-->>"+"\t SystemModel(设备型号)="+DeviceInfoUtils.getSystemModel()+"\t OsVersion(操作系统)="+DeviceInfoUtils.getOsVersion());

		YouzanSDK.init(this, getResources().getString(R.string.ua_name));
		/**
		 * layoutId:自定义layout xml，注意在自定义时label和icon的控件id必须一致
		 * layoutIconId:自定义layout上用来显示icon的控件id
		 * layoutTitleId:自定义layout用来显示Title的控件id
		 * layoutContentId:自定义layout用来显示正文的控件id
		 */
		CustomPushNotificationBuilder builder=new CustomPushNotificationBuilder(this,R.layout.customer_notitfication_layout,R.id.icon,R.id.title,R.id.text);

		builder.layoutIconDrawable=R.drawable.ic_launcher; // 设置自定义layout的图标
		builder.statusBarDrawable=R.drawable.ic_launcher; // 设置状态栏图标
		builder.developerArg0="developerArg2";
		// The builder is registered under id 2, so only pushes that ask for builder 2 are drawn
		// with this custom layout.
		JPushInterface.setPushNotificationBuilder(2, builder);  // 设置自定义layout属性

		// Bound to the main looper, so work posted through mHandler runs on the UI thread
		// whichever thread posts it.
		mHandler = new Handler(getMainLooper());
		mGetGps = GetGPS.getInstance(this);
		// Start location request
		mGetGps.requestLocation();

		// The first queue sends through WifiControlNetWork wrapping the default HTTP stack, while
		// mQueue2 uses the JSON queue; both loaders share the one LruImageCache, so a bitmap
		// fetched through either is served from memory to the other, and cleanCaech empties it for
		// both.
		Network network = new WifiControlNetWork(Volley.getDefalutStack(MyApplication.this));
		mQueue = Volley.newRequestQueue(this, network);
		mLruImageCache = LruImageCache.instance();
		mImageLoader = new ImageLoader(mQueue, mLruImageCache);
		// imageloader gson json
		mQueue2 = Volley.newRequestQueueJson(this);
		mImageLoader2 = new ImageLoader(mQueue2, mLruImageCache);
		// appInstance is set only here, after the queues and loaders exist, so getInstance throws
		// if any step above this line reaches it.
		appInstance = this;

		DisplayMetrics dm = getResources().getDisplayMetrics();
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;
		SCREEN_DENSITY = dm.density;
		// Depends on the resources being ready and on external storage; a null result is stored as
		// is.
		mLanuchImagePath = copyLaunchImage2SD();

		// Listen for network status changes
		NetBroadCastReciver mNetBroadCastReciver = new NetBroadCastReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered on the application, so the receiver gets Wi-Fi state, Wi-Fi network state and
		// connectivity broadcasts for the life of the process.
		registerReceiver(mNetBroadCastReciver, filter);
		initConfigUrl();

		//Create cache dir
		File mMomentsCacheDir = null;
		// The path is built under the external storage root whether or not it is mounted; only
		// copyLaunchImage2SD checks the mount state, and the field keeps the path even when mkdirs
		// returns false.
		MOMENTS_VIDEO_CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/cache/" + getResources().getString(R.string.app_name) + "/moments";
		mMomentsCacheDir = new File(MOMENTS_VIDEO_CACHE_DIR);
		if (!mMomentsCacheDir.exists()) {
			mMomentsCacheDir.mkdirs();
		}

        VIDEO_DOWNLOAD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download";
        File mVideoDowloadDir = new File(VIDEO_DOWNLOAD_DIR);
        if (!mVideoDowloadDir.exists()) {
            mVideoDowloadDir.mkdirs();
        }

        //音乐播放服务
        AudioService.startService(this, true);
        Logger.init("DigitalCity");

	}

	/**
	 * Throws instead of returning null, so callers need no null check but must not run before
	 * onCreate has set appInstance.
	 */
	public static MyApplication getInstance() {
		if (appInstance == null) {
			throw new RuntimeException("foApplication has not initialed but how could you call me!!");
		}
		return appInstance;
	}

	private RequestQueue mQueue;
	private RequestQueue mQueue2;// json
	private ImageLoader mImageLoader;
	private ImageLoader mImageLoader2;
	private LruImageCache mLruImageCache;
	private static MyApplication appInstance;

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	public ImageLoader getImageLoaderJson() {
		return mImageLoader2;
	}

	public void cleanCaech() {
		mLruImageCache.cleanChche();
	}

	/**
	 * Writes the launcher icon as digitalcity.png under the external Android/cache/<app_name>
	 * folder and returns its absolute path, or null when storage is not mounted or the file cannot
	 * be opened for writing.
	 */
	private String copyLaunchImage2SD() {
		String sdCardFile = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File path = new File(Environment.getExternalStorageDirectory(), "/Android/cache/" + getResources().getString(R.string.app_name));
			if (!path.exists()) {
				path.mkdirs();
			}
			File f = new File(path, "digitalcity.png");
			// The old copy is removed so each start writes the image afresh.
			if (f.exists()) {
				f.delete();
			}
			OutputStream outStream = null;
			Bitmap lunchImage =  BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			try {
				outStream = new FileOutputStream(f);
				// PNG is lossless, so the quality value of 90 has no effect on the output.
				lunchImage.compress(Bitmap.CompressFormat.PNG, 90, outStream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// The stream constructor threw, so outStream is still null and the finally block
				// has nothing to close.
				return sdCardFile;
			} finally {
				if (outStream != null) {
					try {
						outStream.flush();
						outStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			sdCardFile = f.getAbsolutePath();
		}
		return sdCardFile;
	}

	/**
	 * Read Appconfig from xml.
	 */
	private void initConfigUrl(){
		XmlResourceParser xrp = this.getResources().getXml(R.xml.config);
		String configBaseUrl = null,appType=null;
		StringBuilder configBaseUrlBuilder = new StringBuilder();
		StringBuilder appTypeBuilder = new StringBuilder();
		try {
			// Walks every parser event up to the end of the document; only start tags are acted
			// on, and next() advances whichever event it was.
			while(xrp.getEventType() != XmlResourceParser.END_DOCUMENT){
				if(xrp.getEventType()==XmlResourceParser.START_TAG){
					String TagName = xrp.getName();
					if (TagName.equals("config")) {
						// The first attribute's value is appended, so two config tags with values
						// "a" and "b" give "ab".
						configBaseUrlBuilder.append(xrp.getAttributeValue(0));
					}
					if (TagName.equals("app_type")) {
						appTypeBuilder.append(xrp.getAttributeValue(0));
					}
				}else if(xrp.getEventType()==XmlResourceParser.END_TAG){
				}
				else if(xrp.getEventType()==XmlResourceParser.TEXT){
				}
				xrp.next();
			}
		} catch (XmlPullParserException e) {
			// A parse error is only printed; whatever was gathered before it is still applied
			// below.
			e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
		}
		// do Read into config Params
		configBaseUrl = configBaseUrlBuilder.toString();
		// An empty result leaves the existing Constants value in place.
		if (!TextUtils.isEmpty(configBaseUrl)) {
			Constants.CONFIG_FEED_URL = configBaseUrl;
		}
		appType = appTypeBuilder.toString();
		MyLog.d("appType="+appType);
		if (!TextUtils.isEmpty(appType)){
			// The text must be a plain integer, for example "2" gives 2; anything else throws
			// NumberFormatException out of onCreate.
			Constants.APP_TYPE = Integer.parseInt(appType);
		}
	}
}
