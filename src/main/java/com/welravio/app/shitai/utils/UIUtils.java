/*
 * Collects static helpers for image loading, content-type labels, a login check, URL completion
 * and heading font sizes. display loads into a plain ImageView with Glide. The loadImage overloads
 * feed Volley NetworkImageViews through the application's ImageLoader, after passing each URL
 * through checkImageUrl so that relative paths get the server prefix. checkIsLogin reads a stored
 * login flag and opens the login screen when the flag is false.
 */
package com.welravio.app.shitai.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.login.LoginActivity;
import com.welravio.app.shitai.common.PreferenceUtil;

public class UIUtils {

    public static void display(Context mContext, ImageView mImageView, String icPath, int defaultImageId, int errorImageId) {
        //配置Glide的参数 placeholder标示暂位图（加载中的样式）、error标示加载错误重载入图片的加载事件（加载错误的样式）、centerCrop标示在需要剪切情况下按照居中剪切这种方式剪切defaultImageId表示图片的ID资源，例如：R.drawable.ic_launcher_background
        RequestOptions options = new RequestOptions().placeholder(defaultImageId).error(errorImageId).centerCrop();
        //设置Glide的参数
        Glide.with(mContext).load(icPath).apply(options).into(mImageView);
    }

    /**
     * 加载图片
     *
     * @param iv
     * @param urls
     * @param position
     */
    public static void loadImage(NetworkImageView iv, String[] urls, int position) {

        ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();
        String url = null;
        // A null array, or an index at or past the array end, leaves url null instead of throwing;
        // for example, position 3 with two URLs.
        if (urls == null || urls.length <= position) {
        } else {
            url = urls[position];
        }

        // Visibility is set on every call, so a view hidden earlier shows again.
        iv.setVisibility(View.VISIBLE);
        iv.setImageUrl(checkImageUrl(url), imageLoader);
    }

    /**
     * 加载图片
     *
     * @param iv
     * @param url
     */
    public static void loadImage(NetworkImageView iv, String url) {

        ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();

        iv.setVisibility(View.VISIBLE);
        iv.setImageUrl(checkImageUrl(url), imageLoader);
    }

    /**
     * 加载图片，指定默认图和错误图
     */
    public static void loadImage(NetworkImageView iv, String url, int image) {
        // The same resource is used as both default and error image, and it is set before the
        // request so it applies to this load.
        iv.setDefaultImageResId(image);
        iv.setErrorImageResId(image);
        loadImage(iv, url);
    }

    /**
     * 根据tag取名字
     *
     * @param tag
     * @return
     */
    public static String getTagName(String tag) {
        String result = "";

        // tag must not be null, because equals is called on it; video and multiVideo share one
        // label, and unmatched tags get the fixed fallback text.
        if (tag.equals("article")) {
            //代表新闻
            result = MyApplication.getInstance().getResources().getString(R.string.tag_article);
        } else if (tag.equals("video") || tag.equals("multiVideo")) {
            //代表视频
            result = MyApplication.getInstance().getResources().getString(R.string.tag_video);
        } else if (tag.equals("gallery")) {
            //代表图集
            result = MyApplication.getInstance().getResources().getString(R.string.tag_gallery);
        } else if (tag.equals("special")) {
            //代表专题
            result = MyApplication.getInstance().getResources().getString(R.string.tag_special);
        } else if (tag.equals("link")) {
            //代表链接
            result = MyApplication.getInstance().getResources().getString(R.string.tag_link);
        } else if (tag.equals("polling")) {
            //代表投票
            result = MyApplication.getInstance().getResources().getString(R.string.tag_polling);
        } else {
            result = "未知";
        }
        return result;
    }


    public static boolean checkIsLogin(Context context) {
        //如果未登录
        if (!PreferenceUtil.getInstance(context).getBoolean("preference_key_is_login")) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            return false;
        }
        return true;
    }

    public static String checkImageUrl(String url) {
        String result = null;
        // Absolute http or https URLs pass through unchanged; anything else, for example
        // "/img/a.jpg", has the fixed host prefix put in front of it.
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            result = url;
        } else {
            result = "http://203.0.113.10:8080" + url;
        }
        return result;

    }

    /**
     * 根据 H数 求 字体大小
     *
     * @param h1
     */
    public static int getTextSize(String h1) {
        // 14 is the default: h1 to h6 give 17, 16, 15, 14, 13 and 12, because h4 assigns nothing
        // and keeps 14. Null or any other string also yields 14, since equals is called on the
        // literal.
        int result = 14;
        if ("h1".equals(h1)) {
            result = 17;
        } else if ("h2".equals(h1)) {
            result = 16;
        } else if ("h3".equals(h1)) {
            result = 15;
        } else if ("h4".equals(h1)) {
        } else if ("h5".equals(h1)) {
            result = 13;
        } else if ("h6".equals(h1)) {
            result = 12;
        }
        return result;
    }
}
