/*
 * Settings screen with two toggles, Wi-Fi-only images and stopped push messages, kept as
 * preference booleans. It also shows cache size and clears the cache, and it links to feedback,
 * about and two web pages, with logout. onCreate obtains the preference helper, onActivityCreated
 * loads the toggle fields and shows cache size and logout visibility, and onResume copies the
 * fields into the buttons' selected state. Each toggle click updates the button, field and
 * preference together. ButterKnife binds the views in onCreateView and unbinds them in
 * onDestroyView.
 */
package com.welravio.app.shitai.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.AboutActivity;
import com.welravio.app.shitai.activity.FeedBackActivity;
import com.welravio.app.shitai.activity.WebActivity;
import com.welravio.app.shitai.base.BaseFragment;
import com.welravio.app.shitai.common.DeviceUtil;
import com.welravio.app.shitai.common.MomentsDownloadManager;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.common.UiUtil;
import com.welravio.app.shitai.common.Util;
import com.welravio.app.shitai.utils.BuryUtils;
import com.youzan.sdk.YouzanSDK;

import java.io.File;

public class SettingFragment extends BaseFragment {
    /**
     * Subdirectories of the app cache dir whose combined size is displayed and which cleaning
     * empties.
     */
    private static final String DEFAULT_CACHE_DIR = "volley";
    private static final String DEFAULT_CACHE_DIR_JSON = "volley_json";

    @Bind(R.id.setting_wifi_bt)
    ImageView mBtWifi;
    @Bind(R.id.setting_push_message_bt)
    ImageView mBtPush;
    @Bind(R.id.setting_clean_cache_bt)
    TextView mTvCache;
    @Bind(R.id.setting_clean_cache_ll)
    LinearLayout mLlCleanCache;
    @Bind(R.id.setting_feedback_ll)
    LinearLayout mLlFeedback;
    @Bind(R.id.setting_about_ll)
    LinearLayout mLlAbout;



    /**
     * Obtained in onCreate, before onActivityCreated and onClick read and write through it.
     */
    private PreferenceUtil sp;
    /**
     * Mirrors preference_setting_wifi; onResume applies it to mBtWifi.
     */
    private boolean onlyWifiUpload;
    private boolean stopPush;

    @Bind(R.id.tv_login_out) TextView tvLoginOut;
    public SettingFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = PreferenceUtil.getInstance(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both toggles read as false when they were never stored.
        onlyWifiUpload = sp.getBoolean("preference_setting_wifi", false);
        stopPush = sp.getBoolean("preference_setting_push", false);
        // The logout entry is shown only while the stored login flag is true.
        if (sp.getBoolean("preference_key_is_login")) {//true 登陆
            tvLoginOut.setVisibility(View.VISIBLE);
        }else{
            tvLoginOut.setVisibility(View.GONE);
        }
        showCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, so the buttons match the fields each time the screen returns.
        mBtWifi.setSelected(onlyWifiUpload);
        mBtPush.setSelected(stopPush);
    }

    @OnClick({R.id.setting_wifi_bt, R.id.setting_push_message_bt, R.id.setting_clean_cache_ll,
            R.id.setting_feedback_ll, R.id.setting_about_ll ,R.id.tv_login_out, R.id.tv_fuwu, R.id.tv_celue})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_wifi_bt:
                // The button's selected state decides the direction; enabling Wi-Fi-only sets
                // DeviceUtil.isFeathImageEnable to false, and disabling it sets the flag back to
                // true.
                if (mBtWifi.isSelected()) {
                    mBtWifi.setSelected(false);
                    onlyWifiUpload = false;
                    sp.setBoolean("preference_setting_wifi", false);
                    DeviceUtil.isFeathImageEnable = true;
                } else {
                    mBtWifi.setSelected(true);
                    onlyWifiUpload = true;
                    sp.setBoolean("preference_setting_wifi", true);
                    DeviceUtil.isFeathImageEnable = false;
                }
                break;
            case R.id.setting_push_message_bt:
                // Each branch ends with its own break, so neither falls through to the cache case
                // below.
                if (mBtPush.isSelected()) {
                    mBtPush.setSelected(false);
                    stopPush = false;
                    sp.setBoolean("preference_setting_push", false);
                    JPushInterface.resumePush(mActivity.getApplicationContext());
                    break;

                } else {
                    mBtPush.setSelected(true);
                    stopPush = true;
                    sp.setBoolean("preference_setting_push", true);
                    JPushInterface.stopPush(mActivity.getApplicationContext());
                    break;
                }

            case R.id.setting_clean_cache_ll:
                cleanCache();                          //清除缓存
                break;
            case R.id.setting_feedback_ll:
                getContext().startActivity(new Intent(getContext(), FeedBackActivity.class));
                break;
            case R.id.setting_about_ll:
                getContext().startActivity(new Intent(getContext(), AboutActivity.class));
                break;
            case R.id.tv_login_out:
                exitLogin();
                break;

            case R.id.tv_fuwu:
                Intent fuwuIntent = new Intent(getActivity(), WebActivity.class);
                fuwuIntent.putExtra("type",2);
                // The type extra, 2 here and 1 for tv_celue, is the only difference between the
                // two web links.
                fuwuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(fuwuIntent);
                break;

            case R.id.tv_celue:
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("type",1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

        }
    }

    private void exitLogin() {
        UiUtil.getDialog(getActivity(), R.string.login_out, R.string.login_out_config, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //退出登陆,埋点统计
                BuryUtils.buryPoint(getActivity(), "我的", "设置", "退出登录", "点击", "退出登录");
                // Login state is cleared before the hosting activity finishes.
                cleanUserInfoFromLoacl();
                getActivity().finish();
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    private void cleanUserInfoFromLoacl() {
        // Logs out of the Youzan SDK and sets the stored login flag to false, which hides the
        // logout entry the next time onActivityCreated runs.
        YouzanSDK.userLogout(getActivity());
        PreferenceUtil.getInstance(getActivity()).setBoolean("preference_key_is_login",false);
    }



    private void showCache() {
        File dir = new File(mActivity.getCacheDir(), DEFAULT_CACHE_DIR);
        File jsondir = new File(mActivity.getCacheDir(), DEFAULT_CACHE_DIR_JSON);
        // Only the two volley directories are measured; the video cache and download entries that
        // cleanCache also removes are not counted here.
        long size = Util.getDirSize(dir) + Util.getDirSize(jsondir);
        mTvCache.setText(Util.getSizeString(size));
    }


    private void cleanCache() {
        UiUtil.getDialog(mActivity, R.string.hint, R.string.clean_cache_message, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs only on confirmation; the display is set to zero without re-measuring the
                // directories afterwards.
                File dir = new File(mActivity.getCacheDir(), DEFAULT_CACHE_DIR);
                clearAll(dir);
                File jsondir = new File(mActivity.getCacheDir(), DEFAULT_CACHE_DIR_JSON);
                clearAll(jsondir);
                File dir1 = new File(MyApplication.MOMENTS_VIDEO_CACHE_DIR);
                clearAll(dir1);
                MomentsDownloadManager.instance(getContext()).deleteAll();
                mTvCache.setText(Util.getSizeString(0L));
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Deletes only the direct children of parent and ignores each delete result; File.delete fails
     * on a non-empty subdirectory, so nested folders with content stay, and a missing parent gives
     * null from listFiles, so nothing happens.
     */
    public synchronized void clearAll(File parent) {
        File[] files = parent.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound fields after the view is gone, so they must not be touched until
        // onCreateView binds them again.
        ButterKnife.unbind(this);
    }
}
