/*
 * Tests ShareCommon's three share paths against StubServerRule. singleShare goes straight to a
 * ShareSDK platform, showShare opens a dialog whose platform buttons are clicked, and toastShare
 * starts a chooser around a send intent. Results are read from the latest toast, as its text plus
 * whether its icon is the sad drawable. They are also read from the platform object's
 * lastShareParams, by reflection. Shared URLs sit under the server base at /share/ with menuId, id
 * and handleFlag=1. Wechat shares succeed only after installWechat has registered com.tencent.mm.
 */
package com.welravio.app.shitai.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.MainActivity;
import com.welravio.app.shitai.testing.AppRunner;
import com.welravio.app.shitai.testing.HostedApplication;
import com.welravio.app.shitai.testing.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Shares through ShareCommon: straight to a platform, through the share sheet, and the plain
 * chooser, with the links made from the config's feed.share.html.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ShareCommonTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void installWechat() {
        // Registers a com.tencent.mm package with the shadow package manager. Without it, the
        // tests show Wechat shares failing while QQ still succeeds.
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        pm.installPackage(wechat);
    }

    private void single(String platform, String menuId) {
        ShareCommon.getInstance().singleShare(platform, activity, "城东新区地铁站今日开通", menuId, "a1001",
                null, null, activity, "新闻", "要闻", "详情");
        // Runs the posted work so the share's result and toast are in place before the caller
        // asserts.
        AppRunner.idle();
    }

    /** Text and icon of the last toast. */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        ImageView icon = (ImageView) t.getView().findViewById(R.id.toast_iv);
        // Any icon other than ic_toast_sad counts as happy.
        return ((TextView) t.getView().findViewById(R.id.toast_tv)).getText() + " "
                + (shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_toast_sad ? "sad" : "happy");
    }

    private static String shared(String platform, String field) {
        // The params of the last share this platform received, then the named field of that
        // object.
        Object params = ReflectionHelpers.getField(ShareSDK.getPlatform(platform), "lastShareParams");
        return ReflectionHelpers.getField(params, field);
    }

    @Test
    public void aShareToEachPlatformReportsSuccess() {
        installWechat();
        for (String platform : new String[]{Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME}) {
            // Reset per platform so the count below covers this share alone.
            ShadowToast.reset();
            single(platform, "news");
            // Each share shows exactly two toasts, and the latest one carries the result.
            assertEquals(platform, 2, ShadowToast.shownToastCount());
            assertEquals(platform, "分享成功 happy", toast());
            assertEquals(rule.server.getBaseUrl() + "/share/news.html?menuId=news&id=a1001&handleFlag=1",
                    shared(platform, "url"));
            assertEquals(activity.getString(R.string.share_content), shared(platform, "text"));
        }
    }

    @Test
    public void aWechatShareWithoutTheClientFailsAndQqStillShares() {
        // Wechat is not installed in this test, so the share fails with the sad icon, while QQ
        // needs no install.
        single(Wechat.NAME, "news");
        assertEquals("分享失败 sad", toast());
        single(QQ.NAME, "news");
        assertEquals("分享成功 happy", toast());
    }

    @Test
    public void allpeopleAndIndustryfeatureShareTheNewsPageAndOtherMenusTheirOwn() {
        // allpeople and industryfeature both share news.html under their own menuId, while other
        // menus such as food get a page named after the menu.
        single(QZone.NAME, "allpeople");
        assertEquals(rule.server.getBaseUrl() + "/share/news.html?menuId=allpeople&id=a1001&handleFlag=1",
                shared(QZone.NAME, "url"));
        single(QZone.NAME, "industryfeature");
        assertEquals(rule.server.getBaseUrl() + "/share/news.html?menuId=industryfeature&id=a1001&handleFlag=1",
                shared(QZone.NAME, "url"));
        single(QZone.NAME, "food");
        assertEquals(rule.server.getBaseUrl() + "/share/food.html?menuId=food&id=a1001&handleFlag=1",
                shared(QZone.NAME, "url"));
    }

    @Test
    public void theSheetSharesToThePickedPlatformAndAFailureToasts() {
        ShareCommon.getInstance().showShare(activity, "市民公园改造完成", "news", "a1002", null, "公园", "新闻", "要闻", "详情");
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.onekeyshare_qq).performClick();
        AppRunner.idle();
        // Tapping a platform dismisses the sheet.
        assertEquals(false, sheet.isShowing());
        assertEquals(rule.server.getBaseUrl() + "/share/news.html?menuId=news&id=a1002&handleFlag=1",
                shared(QQ.NAME, "url"));
        // The sheet passes 公园 through as the text, unlike singleShare above, where the text is the
        // share_content string.
        assertEquals("公园", shared(QQ.NAME, "text"));

        ShadowToast.reset();
        ShareCommon.getInstance().showShare(activity, "市民公园改造完成", "news", "a1002", null, "公园", "新闻", "要闻", "详情");
        // A new sheet for the Wechat button; without the installed client this share fails.
        ShadowDialog.getLatestDialog().findViewById(R.id.onekeyshare_wechat).performClick();
        AppRunner.idle();
        assertEquals("分享失败 sad", toast());
    }

    @Test
    public void thePlainShareFromTheHomeOpensTheChooserWithTheDownloadLink() {
        ActivityController<MainActivity> home = AppRunner.launch(null);
        ShareCommon.getInstance().toastShare(home.get());
        // Takes the next intent started from the home, which must be the chooser.
        Intent chooser = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is the share_content string followed directly by the download page URL under
        // the server base.
        assertEquals(activity.getString(R.string.share_content) + rule.server.getBaseUrl()
                + "/download/index.html", send.getStringExtra(Intent.EXTRA_TEXT));
        // This test launched its own home, so it destroys it here.
        home.pause().stop().destroy();
    }
}
