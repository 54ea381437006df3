/*
 * The setters only store values in fields, and share() reads those fields when a platform is
 * picked, so they can be set in any order before show(), and changes made while the sheet is open
 * still reach the pick. Each show() builds a new Dialog pinned to the bottom at full width. Every
 * platform button dismisses the dialog and then shares through the ShareSDK platform of that name,
 * while the cancel button only dismisses it.
 */
package com.welravio.app.shitai.onekeyshare;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welravio.app.shitai.R;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * The share sheet: show() opens a panel at the bottom of the screen with the platforms (WeChat
 * friends, WeChat Moments, QQ, QQ zone). Picking one shares the content set here to it as a web
 * page: the platform gets the callback as its action listener, the customize callback may change
 * the parameters for that platform, then the platform shares them. The ShareSDK stand-in has no
 * comment or site fields and no authorization step, so those settings are only kept.
 */
public class OnekeyShare {

    /**
     * Copied into the ShareParams in share(); null values are passed on unchanged.
     */
    private String mTitle;
    private String mTitleUrl;
    private String mText;
    private String mImagePath;
    private String mImageUrl;
    private String mUrl;
    private String mComment;
    private String mSite;
    private String mSiteUrl;
    private boolean mDisableSSO;
    /**
     * Set as the chosen platform's action listener on every share, replacing whatever listener
     * that platform held, even when this is null.
     */
    private PlatformActionListener mCallback;
    /**
     * Optional; runs after the parameters are filled and before sharing, so it sees every value
     * set here and can override it.
     */
    private ShareContentCustomizeCallback mCustomizeCallback;

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitleUrl(String titleUrl) {
        mTitleUrl = titleUrl;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /** Comment shown with the share where the platform has one (QQ zone). */
    public void setComment(String comment) {
        mComment = comment;
    }

    /** Name and address of the site the content comes from (QQ zone). */
    public void setSite(String site) {
        mSite = site;
    }

    public void setSiteUrl(String siteUrl) {
        mSiteUrl = siteUrl;
    }

    /** Authorizes through the web page rather than the platform's own client. */
    public void disableSSOWhenAuthorize() {
        mDisableSSO = true;
    }

    public void setCallback(PlatformActionListener callback) {
        mCallback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        mCustomizeCallback = callback;
    }

    public void show(Context context) {
        // The layout must contain the four platform ids and onekeyshare_cancel, because each is
        // looked up and given a click listener directly.
        final Dialog dialog = new Dialog(context, R.style.Theme_Share_Sheet);
        dialog.setContentView(R.layout.onekeyshare_sheet);
        Window window = dialog.getWindow();
        // Without a window, gravity and width are left as the theme sets them.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
        bindPlatform(dialog, R.id.onekeyshare_wechat, Wechat.NAME);
        bindPlatform(dialog, R.id.onekeyshare_wechat_moments, WechatMoments.NAME);
        bindPlatform(dialog, R.id.onekeyshare_qq, QQ.NAME);
        bindPlatform(dialog, R.id.onekeyshare_qzone, QZone.NAME);
        dialog.findViewById(R.id.onekeyshare_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void bindPlatform(final Dialog dialog, int viewId, final String platformName) {
        dialog.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed first, so it is gone whatever happens next, including
                // when the platform cannot be found.
                dialog.dismiss();
                share(platformName);
            }
        });
    }

    private void share(String platformName) {
        Platform platform = ShareSDK.getPlatform(platformName);
        // An unknown platform name gives no share and no callback.
        if (platform == null) {
            return;
        }
        Platform.ShareParams params = new Platform.ShareParams();
        // Every platform gets the web-page share type, which the customize callback can still
        // change.
        params.setShareType(Platform.SHARE_WEBPAGE);
        params.setTitle(mTitle);
        params.setTitleUrl(mTitleUrl);
        params.setText(mText);
        params.setImagePath(mImagePath);
        params.setImageUrl(mImageUrl);
        params.setUrl(mUrl);
        // Set before the customize callback runs, so that callback can still replace the listener.
        platform.setPlatformActionListener(mCallback);
        if (mCustomizeCallback != null) {
            mCustomizeCallback.onShare(platform, params);
        }
        platform.share(params);
    }
}
