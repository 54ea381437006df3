/*
 * Holds app-wide constants: preference file name and keys, intent extra keys and values, activity
 * request codes, broadcast action names, feed config keys, credit action names and some
 * user-facing text. A few fields are mutable statics that hold runtime settings rather than fixed
 * values. JpushReceiver reads LOG_TAG, INTENT_KEY_PARAM_ID, INTENT_KEY_MENU_ID and
 * INTENT_KEY_PUSH_FLAG from here, so those names link the push handler to the screens it opens.
 */
package com.welravio.app.shitai;

/**
 * @description 常量类
 */
public class Constants {
	// --------------------------------owner-------------------------------//
	public static final String FEED_PRE_API_URL = "feed.pre.api.url";
	/**
	 * Each FEED_ constant is a dotted key name, not an address, so lookups must match the string
	 * exactly.
	 */
	public static final String FEED_LOCAL_HTML = "feed.local.html";
	public static final String FEED_GREETING = "feed.greeting";
	public static final String FEED_UPLOAD_IMAGE = "feed.upload.image";
	public static final String FEED_UPLOAD_VIDEO = "feed.upload.video";
	public static final String FEED_SHARE_HTML = "feed.share.html";
	public static final String FEED_SHARE_VOD_PAGE = "feed.share.vod.page";
	public static final String FEED_DOWNLOAD_VIDEO = "feed.download.video";
	public static final String FEED_DOWNLOAD_HTML = "feed.download.html";
	public static final String FEED_APP_SINGUP = "feed.app.singup";
	public static final String CONTACT_US_URL = "contactUsUrl";
	/**
	 * Not final and not assigned here, so it stays null until some code sets it at runtime.
	 */
	public static String CONFIG_FEED_URL; // pre配置入口url
	public static final String CONFIG_SAVE_FILENAME = "_config";
	/**
	 * JpushReceiver passes this tag to Log.d when it logs the title and extras of an opened
	 * notification.
	 */
	public static final String LOG_TAG = "DigitalCity";
	/**
	 * isDebug, CUR_DEBUG_MODE and APP_TYPE are mutable statics, so any code can change them and
	 * every reader in the same process sees the latest value.
	 */
	public static boolean isDebug = false;
	public static int CUR_DEBUG_MODE = 0; // false/0：正式版，true/1：测试版
	public static int APP_TYPE = 0; // 当前APP版本类型，0：正式版


	//底部正在连载新闻
	public static final String BROADCAST_SUMMARY_POLLING = "com.welravio.app.digitalcity.fn.summary_pollingBroadcast";
	//底部搜索
	public static final String BROADCAST_SEARCH_POLLING = "com.welravio.app.digitalcity.fn.search_pollingBroadcast";
	//底部头条
	public static final String BROADCAST_INDEX_POLLING = "com.welravio.app.digitalcity.fn.index_pollingBroadcast";
	
	
	
	/**
	 * A plain key name, unlike the three broadcast constants above, which are full dotted action
	 * strings.
	 */
	public static final String IS_POLLING = "is_polling";

	// --------------------------------credit-------------------------------//
	public static final String CREDIT_ACTION_ADDHEAD = "addHead";
	public static final String CREDIT_ACTION_ADDSIGNATURE = "addSignature";
	public static final String CREDIT_ACTION_LAUNCHERAPP = "launcherApp";
	public static final String CREDIT_ACTION_READAD = "readAd";
	/**
	 * The value is "playVideo" even though the name says READVIDEO, so comparisons must use the
	 * value.
	 */
	public static final String CREDIT_ACTION_READVIDEO = "playVideo";
	public static final String CREDIT_ACTION_REGIST = "regist";
	public static final String CREDIT_ACTION_SENDCOMMENT = "sendComment";
	public static final String CREDIT_ACTION_SENDLOCAL = "sendLocal";
	public static final String CREDIT_ACTION_SHARE = "share";
	/**
	 * The name is spelled SNEDMOMENTS but the value is "sendMoments"; always refer to it through
	 * the constant.
	 */
	public static final String CREDIT_ACTION_SNEDMOMENTS = "sendMoments";

	// --------------------------------greating-------------------------------//
	public static final String K_GREETING_PARAM_TITLE = "title";
	/**
	 * Greeting keys are case-sensitive camel case, so "upgradeurl" would not match "upgradeUrl".
	 */
	public static final String K_GREETING_PARAM_UPGRADEURL = "upgradeUrl";
	public static final String K_GREETING_PARAM_MESSAGE = "message";
	public static final String K_GREETING_PARAM_FORCEUPGRADE = "forceUpgrade";

	/**
	 * final fixes only the array reference; callers can still overwrite entries. The order gives
	 * indexes 0 to 3, with "其他理由" at index 3.
	 */
	public static final String[] reportReason = { "营销诈骗", "淫秽色情", "地域攻击", "其他理由" };
	/**
	 * User-facing text telling the user the token has expired and they must log in again.
	 */
	public final static String INEFFECTIVE_TOKEN = "Token已过期，请重新登录！";

	// --------------------------------common-------------------------------//
	public final static int SERVER = 0;// 服务器URL
	public final static int PATH = 1;// 本地SDCaId路径

	/**
	 * Changing this name or any key string below makes values already saved under the old string
	 * unreachable by the new one.
	 */
	public final static String PREFERCNCE_NAME = "digitl_city";
	/**
	 * Ends in an underscore, so it is a prefix that a caller completes with a suffix. For example,
	 * suffix 51 gives "preference_video_hint_51".
	 */
	public final static String PREFERCNCE_KEY_BASE_VIDEO_HINT_CODE = "preference_video_hint_"; // 更新提示，基本码
	//菜单手势提示
	public final static String PREFERCNCE_KEY_BASE_MENU_HINT_CODE = "preference_menu_hint_"; // 更新提示，基本码

	// --------------------------------common-------------------------------//
	public final static String PREFERCNCE_KEY_ROUTE_HISTORY_BASE = "preference_route_history_"; // 产品路线
	/**
	 * The count key starts with the route history prefix ("preference_route_history_" + "num"), so
	 * appending "num" as a suffix would land on the count itself.
	 */
	public final static String PREFERCNCE_KEY_ROUTE_HISTORY_HUM = "preference_route_history_num"; // 产品路线记录数
	public final static String PREFERCNCE_KEY_IS_LOGINED = "preference_key_is_login";// 是否登录状态
	public final static String PREFERCNCE_KEY_IS_GET_CONFIG = "preference_key_is_get_config";// 是否获取服务器开放信息
	public final static String PREFERCNCE_KEY_REMBER_PWD = "preference_key_is_rember_pwd";
	public final static String PREFERCNCE_KEY_VERSION_CODE = "preference_key_versionCode";
	public final static String PREFERCNCE_KEY_INSTALL_DATE = "preference_key_install_date";
	public final static String PREFERCNCE_KEY_AUDIO_PLAY_ID = "preference_key_audio_play_id";
	public final static String PREFERCNCE_KEY_GPS_LAT = "preference_gps_lat";
	public final static String PREFERCNCE_KEY_GPS_LON = "preference_gps_lon";

	// 用户信息
	public static final String PREFERCNCE_KEY_USER_ID = "preference_user_id";// 用户id
	public static final String PREFERCNCE_KEY_USER_NAME = "preference_user_name";// 用户名
	/**
	 * User keys mix "preference_user_" and "preference_users_" prefixes, so each one must be used
	 * exactly as written.
	 */
	public static final String PREFERCNCE_KEY_USER_PHONE = "preference_users_phone"; // 用户SIM卡号
	public static final String PREFERCNCE_KEY_USER_EMAIL = "preference_users_email";// 用户邮箱
	public static final String PREFERCNCE_KEY_USER_SIGNATURE = "preference_users_signature";// 用户签名
	public static final String PREFERCNCE_KEY_USER_GENDER = "preference_users_gender";// 用户性别
	public static final String PREFERCNCE_KEY_USER_TOKEN = "preference_users_token";// 用户token
	public static final String PREFERCNCE_KEY_USER_PWD = "preference_users_pwd";
	public static final String PREFERCNCE_KEY_USER_HEADNFACE_IS_CHANGED = "preference_users_face_is_changed";// 用户头像是否改变，关系到修改信息
	public static final String PREFERCNCE_KEY_USER_HEADNFACE_PATH = "preference_users_face_path";
	public static final String PREFERCNCE_KEY_USER_CREDIT = "preference_users_credit";// 用户积分
	public static final String PREFERCNCE_KEY_USER_HEADNFACE_URL = "preference_users_face_url";

	public static final String PREFERENCE_KEY_SETTING_ONLY_WIFI_UPLOAD = "preference_setting_wifi";
	public static final String PREFERENCE_KEY_SETTING_STOP_PUSH = "preference_setting_push";
	public static final String PREFERENCE_KEY_AUDIO_PLAY_CHANNEL_ID = "play_channel_id";
	public static final String PREFERENCE_KEY_AUDIO_BROADCAST_PLAY_STATUS = "broadcast_play_status";

	/**
	 * The leading slash lets these names be appended straight to a directory path: dir + FACE_NAME
	 * gives dir/face.jpg.
	 */
	public static final String FACE_NAME = "/face.jpg";
	public static final String FACE_NAME_TEMP = "/face_temp.jpg";

	/*
	 * 跳转
	 */
	public static final int REQUEST_CODE_UPDATE = 1;
	public static final int REQUEST_CODE_LOGIN = 2;
	public static final int REQUEST_CODE_REGISTRAT = 3;
	public static final int REQUEST_CODE_LOGOUT = 4;
	public static final int REQUEST_CODE_IMAGE = 4;
	public static final int REQUEST_CODE_WEBVIEW = 5;
	public static final int REQUEST_CODE_CAMERA = 5;
	public static final int REQUEST_CODE_CROP = 6;
	public static final int REQUEST_CODE_PIC_SELECT = 7;
	public static final int REQUEST_CODE_PHOTO_CAPTURE = 8;
	public static final int REQUEST_CODE_PUBLIC = 9;
	public static final int REQUEST_CODE_RECODE_VIDEO = 9;
	public static final int REQUEST_CODE_BARCODE = 10;
	public static final int REQUEST_CODE_LOCAL_EDIT = 11;
	public static final int REQUEST_CODE_JPUSH_RETURN = 12;
	public static final int REQUEST_CODE_POLLING_RETURN = 13;
	public static final int REQUEST_CODE_COMMENT_LOGIN = 14;
	public static final int REQUEST_CODE_VIDEO_SELECT = 16;
	public static final int REQUEST_CODE_FAVORITE_LOGIN = 15;


	/**
	 * 200 is not Activity.RESULT_OK (-1), so a check against RESULT_OK will not match a result set
	 * with this code.
	 */
	public static final int RESULT_CEDE_OK = 200;

	/**
	 * 100 and 101 sit above every request code in this class, whose highest is 16.
	 */
	public static final int VIDEO_COMPRESS = 100;
	public static final int VIDEO_UPDATE = 101;

	// --------------------------------summary-------------------------------//
	public static final String INTENT_KEY_MENU_TITLE = "menuTitle";// 栏目标题
	/**
	 * The value is spelled "pagetTitle"; sender and receiver must both use this constant, not a
	 * retyped literal.
	 */
	public static final String INTENT_KEY_PAGE_TITLE = "pagetTitle";// 栏目标题
	public static final String INTENT_KEY_TAB_TITLE = "tabTitle";// tab标题
	public static final String INTENT_KEY_WEBVIEW_SHOW_SHARE_BUTTON = "INTENT_KEY_WEBVIEW_SHOW_SHARE_BUTTON";    //网页栏目
	public static final String INTENT_KEY_LINK_URL = "linkUrl";
	public static final String INTENT_KEY_TYPE = "type";// 0上传文字,1上传图片
	public static final String INTENT_KEY_PAGE = "page";
	public static final String INTENT_KEY_PERSON_ID = "INTENT_KEY_PERSON_ID"; // 政民互动，对应是否按个人查找
	public static final String INTENT_KEY_PUSH_FLAG = "isPushContent"; // 是否为推送数据

	public static final String INTENT_KEY_POS = "INTENT_KEY_POS";
	public static final String INTENT_KEY_TITLE = "INTENT_KEY_TITLE";
	public static final String INTENT_KEY_THUMB_URL = "INTENT_KEY_THUMB_URL";
	public static final String INTENT_KEY_DESCRIPTION = "INTENT_KEY_DESCRIPTION";
	public static final String INTENT_KEY_CONTENT_TARGETVIEW = "INTENT_KEY_CONTENT_TARGETVIEW";
	public static final String INTENT_KEY_CONTENT_ID = "INTENT_KEY_CONTENT_ID";
	public static final String INTENT_KEY_MENU_ID = "INTENT_KEY_MENU_ID";
	public static final String INTENT_KEY_MENU_TARGETVIEW = "INTENT_KEY_MENU_TARGETVIEW";
	public static final String INTENT_KEY_FROM_FLAG = "INTENT_KEY_FROM_FLAG"; // 进入详情界面来源标识位
	/**
	 * The value has no trailing S ("INTENT_KEY_PARAM") even though the field name does.
	 */
	public static final String INTENT_KEY_PARAMS = "INTENT_KEY_PARAM";
	public static final String INTENT_KEY_PARAMS_2 = "INTENT_KEY_PARAM_2";

	/**
	 * Its comment lists the allowed modes as open, local and vod.
	 */
	public static final String INTENT_KEY_PARAM_MODE = "intent_key_param_mode"; // 三种mode：open，local，vod
	public static final String INTENT_KEY_LOCAL_MODE = "INTENT_KEY_LOCAL_MODE"; // 本地模式：news，photo，vod
	public static final String INTENT_KEY_VIDEO_URL = "INTENT_KEY_VIDEO_URL";
	public static final String INTENT_KEY_GALLERY_POSITION = "INTENT_KEY_GALLERY_POSITION";
	public static final String INTENT_KEY_VIDEO_COVER_IMAGE = "INTENT_KEY_VIDEO_COVER_IMAGE";
	public static final String INTENT_KEY_MAP_START = "INTENT_KEY_MAP_START";
	public static final String INTENT_KEY_MAP_END = "INTENT_KEY_MAP_END";

	public static final String INTENT_KEY_PARAM_ID = "intent_key_param_id";

	public static final String INTENT_KEY_PARAM_HF_DEPT_ID = "intent_key_param_hf_dept_id";
	public static final String POST_PARAM_HF_LATEST_QUESTION_MODE = "latestquestionlist";
	public static final String POST_PARAM_HF_DEPT_SUMMARY_MODE = "departmentdetail";
	/**
	 * These ints go under INTENT_KEY_TYPE. Values 0 and 1 match that key's own comment, and 2 to 4
	 * add album, audio and question.
	 */
	public static final int INTENT_VALUE_POST_TEXT = 0;// 只含文字
	public static final int INTENT_VALUE_POST_PIC = 1;// 最多一图
	public static final int INTENT_VALUE_POST_PHOTO = 2;// 多图相册
	public static final int INTENT_VALUE_POST_PAIKER = 3;// 音频
	public static final int INTENT_VALUE_POST_QUESTION = 4;

	public final static String INTENT_KEY_POLLING_POSITION = "INTENT_KEY_POLLING_POSITION";

	public final static String FRAGMENT_KEY_MENU_TYPE = "FRAGMENT_KEY_MENU_TYPE";
	public final static String FRAGMENT_KEY_POST_ENABLE = "FRAGMENT_KEY_POST_ENABLE";
	/**
	 * The two allowed values for FRAGMENT_KEY_MENU_TYPE; matching is exact and uppercase.
	 */
	public final static String FRAGMENT_VALUE_MENU_TYPE_LFFT = "LEFT";
	public final static String FRAGMENT_VALUE_MENU_TYPE_RIGHT = "RIGHT";

	/**
	 * "TYPE" differs from INTENT_KEY_TYPE's "type" only in case. Bundle keys are case-sensitive,
	 * so these are two separate extras.
	 */
	public static final String INTENT_TYPE = "TYPE";

	public static final String INTENT_VALUE_LAUNCER_HELP = "INTENT_VALUE_LAUNCER_HELP";
	public static final String INTENT_VALUE_LAUNCER_AD = "INTENT_VALUE_LAUNCER_AD";

	public static final String MENU_FLAVOR_MY_OREDER_FORM = "orderform";
	public static final String MENU_FLAVOR_YAOYAOLE = "yaoyaole";

	public static final String MENU_FLAVOR_CATEGORUY = "category";
	public static final String MENU_FLAVOR_SHARE = "share";
	public static final String MENU_FLAVOR_CONTENT = "content";
	public static final String MENU_FLAVOR_DOWNLOAD = "download";
	public static final String MENU_FLAVOR_SETTING = "setting";
	public static final String MENU_FLAVOR_LOGIN = "login";
	public static final String MENU_FLAVOR_WEBVIEW = "webview";
	public static final String MENU_FLAVOR_CONTACT = "contact";
	public static final String MENU_FLAVOR_BARCODE = "barcode";
	/**
	 * 类型
	 **/
	public static final String MENU_ID_TYPE_VOD = "vod";

	/**
	 * Sent as the terminal type string "android" wherever a post includes it.
	 */
	public static final String POST_TERMINAL= "android";

	public static final String WEATHER_API_NEW_STRING = "http://www.weather.com.cn/data/list3/city";
	/**
	 * An HTML snippet. The viewport tag sets page width to device width at scale 1, and the img
	 * rule caps each image at its container width, so wide images shrink instead of forcing
	 * horizontal scrolling.
	 */
	public static final String WEBVIEW_FIT_CODE = "<meta name='viewport' content='width=device-width, initial-scale=1' /> "
			+ " <style type='text/css'> img{ max-width:100%; } </style>";
}
