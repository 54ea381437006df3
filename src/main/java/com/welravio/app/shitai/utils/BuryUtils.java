/*
 * Holds the fixed text values used for analytics events and sends them through the tracker
 * singleton. Each buryPoint overload packs page, column, location and label into four named
 * custom-variable pairs. It passes action as the event action, with dashes in the other two text
 * slots and the constant 200. The Activity and Fragment versions differ only in the host object
 * handed to the tracker, so a change to one should be made to both.
 */
package com.welravio.app.shitai.utils;

import android.app.Activity;
import android.app.Fragment;
import android.util.Pair;

import com.alnonia.tracker.AlnoniaWebDissector;

import java.util.ArrayList;

/**
 * Constants passed as page, column, location, label and action values to the Alnonia tracker.
 */
public class BuryUtils {
    /**
     * PAGE_ constants fill the page argument of buryPoint.
     */
    public static final String PAGE_LOGIN = "登录";
    public static final String PAGE_BASE = "底导航";
    public static final String PAGE_PUSH = "推送";
    public static final String PAGE_1 = "新闻";
    public static final String PAGE_2 = "视频";
    public static final String PAGE_3 = "分类";
    public static final String PAGE_4 = "报料";
    public static final String PAGE_5 = "我的";

    /**
     * Column values fill the column argument; PAGE_COLUMN_LOGIN holds the same text as PAGE_LOGIN,
     * so a page and a column can read the same in reports.
     */
    public static final String PAGE_COLUMN_LOGIN = "登录";
    public static final String PAGE_COLUMN_REGISTER = "注册";
    public static final String PAGE_COLUMN_FORGETPWD = "忘记密码";

    /**
     * EVENT_ values carry no fixed slot here; callers choose which argument receives them.
     */
    public static final String EVENT_PIC = "头像";
    public static final String EVENT_SETTINGS = "设置";

    /**
     * PAGE1_ values and LOCATION_COMM are meant for the location argument.
     */
    public static final String PAGE1_BANNER = "大图推荐";
    public static final String PAGE1_RECOMMEND_LIST = "列表推荐";
    public static final String PAGE1_RECOMMEND_BOTTOM = "底部推荐";
    public static final String LOCATION_COMM = "相关推荐";

    public static final String PAGE2_COLUMN_LIVE = "直播";
    public static final String PAGE2_COLUMN_BROADCAST = "广播";

    /**
     * ACTION_ values are passed as the action argument, which becomes the event action itself
     * rather than a custom variable.
     */
    public static final String ACTION_CLICK = "点击";
    public static final String ACTION_SOURCE = "写报料";
    public static final String ACTION_COMMENT = "写评论";
    public static final String ACTION_COLLECT = "收藏";
    public static final String ACTION_PRAISE = "点赞";
    public static final String ACTION_SHARE = "分享";
    public static final String ACTION_REPORT = "举报";
    public static final String ACTION_COMMENT_LIST = "评论列表";
    public static final String ACTION_DELETE = "删除";
    public static final String ACTION_DELETE_SOURCE = "删除报料";
    public static final String ACTION_DELETE_COLLECT = "删除收藏";

    public static void buryPoint(Activity activity, String page, String column
            , String location, String label, String action) {
        // A new list is built on every call, and the order in which pairs are added is the order
        // the tracker receives them.
        ArrayList<Pair<String, String>> customVariables = new ArrayList<>();
        customVariables.add(new Pair<>("页面", page));
        customVariables.add(new Pair<>("栏目", column));
        customVariables.add(new Pair<>("位置", location));
        customVariables.add(new Pair<>("行为类型", label));
        AlnoniaWebDissector.getInstance().trackEvent(activity,
                "-", action, "-", 200, customVariables);
    }

    /**
     * Mirrors the Activity overload pair for pair; only the first argument given to trackEvent
     * differs.
     */
    public static void buryPoint(Fragment fragment, String page, String column
            , String location, String label, String action) {
        ArrayList<Pair<String, String>> customVariables = new ArrayList<>();
        customVariables.add(new Pair<>("页面", page));
        customVariables.add(new Pair<>("栏目", column));
        customVariables.add(new Pair<>("位置", location));
        customVariables.add(new Pair<>("行为类型", label));
        AlnoniaWebDissector.getInstance().trackEvent(fragment,
                "-", action, "-", 200, customVariables);
    }
}
