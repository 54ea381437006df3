/*
 * Shows the signed-in user's profile from the stored preferences and offers editing and sign-out.
 * onCreate wires the views and buttons, and onStart refills the name, signature and head from
 * PreferenceUtil each time the screen shows. onClick either opens ModifyActivity for a result or
 * asks for confirmation before signing out. A successful edit, forwarded in onActivityResult, and
 * a sign-out both set RESULT_OK; only sign-out also closes the screen.
 */
package com.welravio.app.shitai.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welravio.app.shitai.Constants;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.activity.login.ModifyActivity;
import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.youzan.sdk.YouzanSDK;

/**
 * The logged-in user's own page, opened from their head on PersonalCenterFragment (request code
 * 4): the stored head, name and signature, the profile editor (ModifyActivity) and sign-out. An
 * edit or a sign-out is reported back with RESULT_OK so the opener can reload.
 */
public class UserHomepageActivity extends BaseActivity {

    private ImageView mIvHead;
    private TextView mTvName, mTvSignature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_homepage);
        mTvTitle.setText(R.string.user_homepage_title);
        mTvTitle.setVisibility(View.VISIBLE);
        mIvHead = (ImageView) findViewById(R.id.user_homepage_iv_head);
        mTvName = (TextView) findViewById(R.id.user_homepage_tv_name);
        mTvSignature = (TextView) findViewById(R.id.user_homepage_tv_signature);
        // Both buttons route to this activity's onClick, which tells them apart by view id.
        findViewById(R.id.user_homepage_bt_modify).setOnClickListener(this);
        findViewById(R.id.user_homepage_bt_logout).setOnClickListener(this);
    }

    /**
     * Reads the user on every start, so an edit made in ModifyActivity shows on return.
     */
    @Override
    protected void onStart() {
        super.onStart();
        PreferenceUtil sp = PreferenceUtil.getInstance(this);
        mTvName.setText(sp.getString("preference_user_name"));
        mTvSignature.setText(sp.getString("preference_users_signature"));
        // The default head shows while the picture loads and when its URL is missing or fails to
        // load; centerCrop fills the view without stretching.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.userdefault)
                .error(R.drawable.userdefault).centerCrop();
        Glide.with(this).load(sp.getString("preference_users_face_url")).apply(options).into(mIvHead);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.user_homepage_bt_modify:
                Intent intent = new Intent(this, ModifyActivity.class);
                // ModifyActivity gets the stored user id, so it edits the signed-in account.
                intent.putExtra("INTENT_KEY_PERSON_ID", PreferenceUtil.getInstance(this).getString("preference_user_id"));
                startActivityForResult(intent, Constants.REQUEST_CODE_UPDATE);
                break;
            case R.id.user_homepage_bt_logout:
                // Sign-out waits for confirmation; cancel only closes the dialog.
                new AlertDialog.Builder(this).setMessage(R.string.user_homepage_logout_message)
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed edit is passed on. The screen stays open, and onStart shows the new
        // values when it returns.
        if (requestCode == Constants.REQUEST_CODE_UPDATE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }

    /**
     * Signs out as the settings screen does: the shop forgets the user and the login flag goes
     * false.
     */
    private void logout() {
        // The shop SDK is signed out first and then the stored login flag is cleared; the other
        // stored user fields are kept.
        YouzanSDK.userLogout(this);
        PreferenceUtil.getInstance(this).setBoolean("preference_key_is_login", false);
        // RESULT_OK is set before finishing so that the opener, which used request code 4, learns
        // that something changed.
        setResult(RESULT_OK);
        finish();
    }
}
