/*
 * Hosts a shop web page in a YouzanBrowser, with a progress bar that follows page loading.
 * onActivityCreated installs the progress client, loads the shop URL that ConfigManager resolves
 * by id, and subscribes a user info event. When the page raises that event, a signed-in user is
 * registered with the browser from stored preferences. Otherwise LoginActivity is started with
 * request code 2, and onActivityResult either registers the user or steps the page back. Views are
 * bound in onCreateView and unbound in onDestroyView, so the lifecycle callbacks only touch them
 * between those two calls.
 */
package com.welravio.app.shitai.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.login.LoginActivity;
import com.welravio.app.shitai.api.ConfigManager;
import com.welravio.app.shitai.base.BaseFragment;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.YouzanUser;
import com.youzan.sdk.web.bridge.IBridgeEnv;
import com.youzan.sdk.web.event.UserInfoEvent;
import com.youzan.sdk.web.plugin.YouzanBrowser;
import com.youzan.sdk.web.plugin.YouzanChromeClient;

public class MainShoppingFragment extends BaseFragment {

    @Bind(R.id.webview)
    YouzanBrowser webview;
    @Bind(R.id.progressBar)
    ProgressBar mProgressBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_shopping, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        webview.setWebChromeClient(new YouzanChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // A progress of 100 hides the bar. Any lower value, such as 40, shows the bar
                // again if it was hidden and sets it to 40, so each new page load after a finished
                // one brings the bar back.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == mProgressBar.getVisibility()) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // The chrome client is set before loading, so progress for the first page already reaches
        // the bar.
        webview.loadUrl(ConfigManager.instance().getUrlById("feed.shop.url"));
        webview.subscribe(new UserLoginEvent());
    }

    /**
     * Delegates to the browser's page history and passes its boolean back unchanged to the caller.
     */
    public boolean onBack() {
        return webview.pageGoBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Code 2 is the request code used when UserLoginEvent starts LoginActivity; other
            // request codes are ignored. If the login does not return RESULT_OK, the page steps
            // back rather than staying on the page that asked for the user.
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    //登录成功
                    syncYzUser();
                } else {
                    onBack();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs when the web page asks for user info. The stored login flag decides between registering
     * the user at once and asking for a login first.
     */
    private class UserLoginEvent extends UserInfoEvent {

        @Override
        public void call(IBridgeEnv env) {
            final PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(getActivity());
            Logger.d("UserLoginEvent.call");
            if (preferenceUtil.getBoolean("preference_key_is_login")) {
                syncYzUser();
            } else {
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 2);
            }
        }
    }

    /**
     * Builds the user from stored preferences on each call, with gender fixed at 1. The stored
     * user name fills both the nickname and the user name. The result is then registered against
     * this fragment's browser.
     */
    private void syncYzUser() {
        YouzanUser user = new YouzanUser();
        user.setUserId(PreferenceUtil.getInstance(getActivity()).getString("preference_user_id"));
        user.setGender(1);
        user.setNickName(PreferenceUtil.getInstance(getActivity()).getString("preference_user_name"));
        user.setTelephone(PreferenceUtil.getInstance(getActivity()).getString("preference_users_phone"));
        user.setUserName(PreferenceUtil.getInstance(getActivity()).getString("preference_user_name"));
        YouzanSDK.syncRegisterUser(webview, user);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
