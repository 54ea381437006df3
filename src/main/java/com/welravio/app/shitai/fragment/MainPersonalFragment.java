/*
 * Shows the user's avatar and nickname above a set of entry rows, and opens a screen for each row.
 * Login state, avatar URL, name and user id are read from PreferenceUtil on each use; onStart
 * calls getinfo, which either fills in the stored profile through getUserInfo or shows the sign-in
 * placeholder. Clicks wired by the view binder all reach onViewClicked, which builds a
 * MenuTargetView for the content screens, records an event through BuryUtils and starts the
 * matching activity.
 */
package com.welravio.app.shitai.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.toolbox.ImageLoader;
import com.welravio.app.shitai.MyApplication;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.SettingActivity;
import com.welravio.app.shitai.activity.SlideContentActivity;
import com.welravio.app.shitai.activity.login.ModifyActivity;
import com.welravio.app.shitai.adapter.MyListAdapter;
import com.welravio.app.shitai.base.BaseFragment;
import com.welravio.app.shitai.bean.menu.MenuItem;
import com.welravio.app.shitai.bean.menu.MenuTargetView;
import com.welravio.app.shitai.bean.menu.Params;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.common.ShareCommon;
import com.welravio.app.shitai.utils.BuryUtils;
import com.welravio.app.shitai.utils.StatusBarTools;
import com.welravio.app.shitai.utils.UIUtils;
import com.welravio.app.shitai.widget.CircleNetworkImageView;

import java.util.ArrayList;

public class MainPersonalFragment extends BaseFragment {

    protected ArrayList<MenuItem> menuList;
    protected String mType;
    protected MyListAdapter<MenuItem> adapter;
    private String mRightMenuId;
    @Bind(R.id.iv_personnal_head)
    CircleNetworkImageView mIvPersonnalHead;
    @Bind(R.id.tv_nickname)
    TextView mTvNickname;
    @Bind(R.id.lay_shoucang)
    FrameLayout mLayShoucang;
    @Bind(R.id.lay_baoliao)
    FrameLayout mLayBaoliao;
    @Bind(R.id.lay_share)
    FrameLayout mLayShare;
    @Bind(R.id.lay_jubao)
    FrameLayout mLayJubao;
    @Bind(R.id.lay_setting)
    FrameLayout mLaySetting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_personal, container, false);
        ButterKnife.bind(this, view);
        // The cast requires the root of fragment_main_personal to be a LinearLayout, otherwise a
        // ClassCastException is thrown; the added status view is black.
        StatusBarTools.addStatusView(getActivity(), (LinearLayout) view, Color.BLACK);
        // Fills the profile right after inflation; onStart repeats this through getinfo.
        initView(view);
        return view;
    }


    private void initView(View view) {
        getUserInfo();
    }

    /**
     * When logged out the avatar and name are reset to the sign-in placeholder; when logged in the
     * work goes to getUserInfo, which checks the flag again.
     */
    public void getinfo() {
        boolean isLogin = PreferenceUtil.getInstance(getActivity()).getBoolean("preference_key_is_login");
        if (isLogin) {
            getUserInfo();
        } else {//未登录
            mIvPersonnalHead.setImageResource(R.drawable.bg_circle_uicon);
            mTvNickname.setText("注册/登录");
        }
    }

    /**
     * Fires when a fragment transaction shows or hides this fragment; the tab-click event is
     * recorded only when it becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            BuryUtils.buryPoint(getActivity(), "底导航", "-", "-", "点击", "我的");
        }
    }

    /**
     * 更新用户头像、昵称
     */
    private void getUserInfo() {
        // When the flag is false nothing is changed here, so the views keep what they showed
        // before; getinfo sets the placeholder in that case.
        boolean isLogin = PreferenceUtil.getInstance(getActivity()).getBoolean("preference_key_is_login", false);
        if (isLogin) {
            ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();
            String headUrl = PreferenceUtil.getInstance(getActivity()).getString("preference_users_face_url");
            String nickName = PreferenceUtil.getInstance(getActivity()).getString("preference_user_name");
            mTvNickname.setText(nickName);
            mIvPersonnalHead.setImageUrl(headUrl, imageLoader);
            // The same default drawable is used while the image loads and when it fails.
            mIvPersonnalHead.setDefaultImageResId(R.drawable.icon_personnal_head_defaut);
            mIvPersonnalHead.setErrorImageResId(R.drawable.icon_personnal_head_defaut);
        }
    }

    /**
     * Runs each time the fragment starts, for example on return from ModifyActivity, so a changed
     * name or avatar shows without recreating the view.
     */
    @Override
    public void onStart() {
        super.onStart();
        getinfo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.iv_personnal_head, R.id.tv_nickname, R.id.lay_shoucang, R.id.lay_baoliao, R.id.lay_share, R.id.lay_jubao, R.id.lay_setting})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Head image and nickname share one case; the edit screen opens only when
            // UIUtils.checkIsLogin returns true, with the stored user id as extra.
            case R.id.iv_personnal_head:   //修改头像
            case R.id.tv_nickname:         //点击昵称
                if (UIUtils.checkIsLogin(getActivity())) {
                    String uid = PreferenceUtil.getInstance(getActivity()).getString("preference_user_id");
                    Intent intent = new Intent(getActivity(), ModifyActivity.class);
                    intent.putExtra("INTENT_KEY_PERSON_ID", uid);
                    startActivity(intent);
                    BuryUtils.buryPoint(getActivity(), "我的", "头像", "-", "点击", "头像");
                }
                break;
            case R.id.lay_shoucang: //点击我的收藏
                // The favourites screen is a native "category" target with id "myfavorites"; that
                // id is also sent as the menu id, next to the page and tab titles used for event
                // tracking.
                MenuTargetView targetView = new MenuTargetView();
                targetView.setFlavor("category");
                targetView.setTitle("我的收藏");
                targetView.setType("native");
                Params params = new Params();
                params.setId("myfavorites");
                targetView.setParams(params);
                BuryUtils.buryPoint(getActivity(), "我的", targetView.getTitle(), "-", "点击", targetView.getTitle());
                Intent intent = new Intent(getActivity(), SlideContentActivity.class);
                intent.putExtra("INTENT_KEY_MENU_TARGETVIEW", targetView);
                intent.putExtra("INTENT_KEY_MENU_ID", params.getId());
                intent.putExtra("page", "我的");
                intent.putExtra("pagetTitle", targetView.getTitle());
                intent.putExtra("tabTitle", "-");
                // Every screen opened from this switch uses request code 0.
                startActivityForResult(intent, 0);
                break;
            case R.id.lay_baoliao:  //点击我的曝料
                // The reports row opens a native "content" target with id "expose".
                MenuTargetView tarBaoliao = new MenuTargetView();
                tarBaoliao.setFlavor("content");
                tarBaoliao.setTitle("我的报料");
                tarBaoliao.setType("native");
                Params paramsBaoliao = new Params();
                paramsBaoliao.setId("expose");
                tarBaoliao.setParams(paramsBaoliao);
                BuryUtils.buryPoint(getActivity(), "我的", tarBaoliao.getTitle(), "-", "点击", tarBaoliao.getTitle());
                Intent intent2 = new Intent(getActivity(), SlideContentActivity.class);
                intent2.putExtra("INTENT_KEY_MENU_TARGETVIEW", tarBaoliao);
                intent2.putExtra("INTENT_KEY_MENU_ID", paramsBaoliao.getId());
                intent2.putExtra("page", "我的");
                intent2.putExtra("pagetTitle", tarBaoliao.getTitle());
                intent2.putExtra("tabTitle", "-");
                startActivityForResult(intent2, 0);
                break;
            case R.id.lay_share:   //点击分享
                // Sharing is handed entirely to ShareCommon.
                ShareCommon.getInstance().toastShare(getActivity());
                break;
            case R.id.lay_jubao:   //点击我的举报
                // Builds the same target as the reports row (flavor "content", id "expose", same
                // title), so both rows open the same screen.
                MenuTargetView tarJubao = new MenuTargetView();
                tarJubao.setFlavor("content");
                tarJubao.setTitle("我的报料");
                tarJubao.setType("native");
                Params paramsJubao = new Params();
                paramsJubao.setId("expose");
                tarJubao.setParams(paramsJubao);
                BuryUtils.buryPoint(getActivity(), "我的", tarJubao.getTitle(), "-", "点击", tarJubao.getTitle());
                Intent intent3 = new Intent(getActivity(), SlideContentActivity.class);
                intent3.putExtra("INTENT_KEY_MENU_TARGETVIEW", tarJubao);
                intent3.putExtra("INTENT_KEY_MENU_ID", paramsJubao.getId());
                intent3.putExtra("page", "我的");
                intent3.putExtra("pagetTitle", tarJubao.getTitle());
                intent3.putExtra("tabTitle", "-");
                startActivityForResult(intent3, 0);
                break;
            case R.id.lay_setting:  //点击设置
                // Settings opens without a target; the event is recorded after the activity is
                // started.
                startActivityForResult(new Intent(getActivity(), SettingActivity.class), 0);
                BuryUtils.buryPoint(getActivity(), "我的", "-", "-", "点击", "设置");
                break;
        }
    }
}
