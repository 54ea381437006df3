/*
 * Runs the whole account flow on one screen with three panels, only one visible at a time. Each
 * action builds a JSON body with AccountApi and posts it through OkHttpManager with an
 * AccountListener. That listener shows the sending dialog, filters out non-success answers and
 * calls the action's onAccount. Sign-in and sign-up end in onLoggedIn, which stores the user and
 * closes with RESULT_OK. The password reset chains two requests and returns to the sign-in panel
 * with the phone filled in.
 */
package com.welravio.app.shitai.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welravio.app.shitai.R;
import com.welravio.app.shitai.api.AccountApi;
import com.welravio.app.shitai.base.BaseActivity;
import com.welravio.app.shitai.bean.AccountParamBean;
import com.welravio.app.shitai.bean.ProviderResult;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.request.API;
import com.welravio.app.shitai.request.GetJsonListener;
import com.welravio.app.shitai.request.OkHttpManager;
import com.welravio.app.shitai.widget.dialog.CustomProgressDialog;

/**
 * Sign in, sign up (with an SMS code) and a forgotten password (SMS code, then a new password),
 * through AccountApi. A sign-in or sign-up stores the user in the preferences the other screens
 * read and returns RESULT_OK to the screen that opened this one (request code 2); back leaves
 * with RESULT_CANCELED.
 */
public class LoginActivity extends BaseActivity {

    /**
     * The panel numbers index both mPanels and the titles array in showPanel, so all three must
     * stay in the same order.
     */
    private static final int PANEL_SIGNIN = 0;
    private static final int PANEL_SIGNUP = 1;
    private static final int PANEL_FORGET = 2;

    private View[] mPanels;
    /**
     * The open panel is tracked so that back can tell which panel is showing.
     */
    private int mPanel = PANEL_SIGNIN;

    private EditText mEtAccount, mEtPassword;
    private EditText mEtSignupName, mEtSignupPassword, mEtSignupPhone, mEtSignupCode, mEtSignupRecommend;
    private EditText mEtForgetPhone, mEtForgetCode, mEtForgetPassword;

    /**
     * One dialog is shared by all requests, and each AccountListener shows and dismisses it.
     */
    private CustomProgressDialog mSendingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        showPanel(PANEL_SIGNIN);
    }

    private void initView() {
        mSendingDialog = new CustomProgressDialog(this);
        mPanels = new View[]{findViewById(R.id.login_layout_signin), findViewById(R.id.login_layout_signup),
                findViewById(R.id.login_layout_forget)};

        mEtAccount = (EditText) findViewById(R.id.login_et_account);
        mEtPassword = (EditText) findViewById(R.id.login_et_password);
        mEtSignupName = (EditText) findViewById(R.id.login_et_signup_name);
        mEtSignupPassword = (EditText) findViewById(R.id.login_et_signup_password);
        mEtSignupPhone = (EditText) findViewById(R.id.login_et_signup_phone);
        mEtSignupCode = (EditText) findViewById(R.id.login_et_signup_code);
        mEtSignupRecommend = (EditText) findViewById(R.id.login_et_signup_recommend);
        mEtForgetPhone = (EditText) findViewById(R.id.login_et_forget_phone);
        mEtForgetCode = (EditText) findViewById(R.id.login_et_forget_code);
        mEtForgetPassword = (EditText) findViewById(R.id.login_et_forget_password);

        // Each of these ids must exist in activity_login, because each one gets this activity as
        // its click listener.
        int[] buttons = {R.id.login_bt_signin, R.id.login_tv_to_signup, R.id.login_tv_to_forget,
                R.id.login_bt_signup_code, R.id.login_bt_signup, R.id.login_bt_forget_code, R.id.login_bt_forget};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
    }

    private void showPanel(int panel) {
        mPanel = panel;
        for (int i = 0; i < mPanels.length; i++) {
            mPanels[i].setVisibility(i == panel ? View.VISIBLE : View.GONE);
        }
        int[] titles = {R.string.login_title_signin, R.string.login_title_signup, R.string.login_title_forget};
        // panel must be one of the three constants, since it indexes this array.
        mTvTitle.setText(titles[panel]);
        mTvTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.login_bt_signin:
                signIn();
                break;
            case R.id.login_tv_to_signup:
                showPanel(PANEL_SIGNUP);
                break;
            case R.id.login_tv_to_forget:
                showPanel(PANEL_FORGET);
                break;
            case R.id.login_bt_signup_code:
                // Sign-up and password reset send the code request the same way, each from its own
                // phone field.
                fetchSmsCode(text(mEtSignupPhone));
                break;
            case R.id.login_bt_signup:
                signUp();
                break;
            case R.id.login_bt_forget_code:
                fetchSmsCode(text(mEtForgetPhone));
                break;
            case R.id.login_bt_forget:
                resetPassword();
                break;
        }
    }

    /**
     * Back from the sign-up or password panel returns to the sign-in panel; from there it leaves.
     */
    @Override
    public void onBackPressed() {
        if (mPanel != PANEL_SIGNIN) {
            showPanel(PANEL_SIGNIN);
        } else {
            super.onBackPressed();
        }
    }

    private void signIn() {
        // The account is trimmed but the password is sent exactly as typed, so spaces in it count.
        String json = AccountApi.getLoginJsonValue(text(mEtAccount), mEtPassword.getText().toString());
        post(AccountApi.getAcountUrl(), json, new AccountListener() {
            @Override
            void onAccount(AccountParamBean user) {
                onLoggedIn(user);
            }
        });
    }

    private void signUp() {
        // Fields this form lacks are passed as null; the name, phone, code and recommender are
        // trimmed, but the password is not.
        String json = AccountApi.getRegistJsonValue(text(mEtSignupName), mEtSignupPassword.getText().toString(),
                null, text(mEtSignupPhone), null, null, text(mEtSignupCode), text(mEtSignupRecommend));
        post(AccountApi.getRegisterUrl(), json, new AccountListener() {
            @Override
            void onAccount(AccountParamBean user) {
                onLoggedIn(user);
            }
        });
    }

    private void fetchSmsCode(String phone) {
        post(AccountApi.getAcountUrl(), AccountApi.getFetchSMSCode(phone), new AccountListener() {
            @Override
            void onAccount(AccountParamBean answer) {
                // A successful code request only shows the server's message; nothing is stored.
                toast(answer.getMessage());
            }
        });
    }

    /**
     * The server resets a password only for a phone whose code was checked, so the code is
     * checked first and the new password sent after.
     */
    private void resetPassword() {
        final String phone = text(mEtForgetPhone);
        final String password = mEtForgetPassword.getText().toString();
        // If the check fails, AccountListener shows the server's message and the password request
        // is never sent.
        post(AccountApi.getAcountUrl(), AccountApi.getCheckMSCode(phone, text(mEtForgetCode)), new AccountListener() {
            @Override
            void onAccount(AccountParamBean answer) {
                // The phone and password were captured before the first request, so edits made
                // while it was out do not change what is sent.
                post(AccountApi.getAcountUrl(), AccountApi.getFindPwdJsonValue(phone, password), new AccountListener() {
                    @Override
                    void onAccount(AccountParamBean user) {
                        // No token comes back: the user signs in with the new password.
                        toast(getString(R.string.login_password_reset));
                        // The phone fills the sign-in account field, and the old password is
                        // cleared so the new one can be typed.
                        mEtAccount.setText(phone);
                        mEtPassword.setText("");
                        showPanel(PANEL_SIGNIN);
                    }
                });
            }
        });
    }

    /**
     * Stores the user for the screens that read it (the login flag last) and returns RESULT_OK.
     */
    private void onLoggedIn(AccountParamBean user) {
        PreferenceUtil sp = PreferenceUtil.getInstance(this);
        // These fields are stored for other screens; UserHomepageActivity, for example, reads the
        // id, name, face URL and signature.
        sp.setString("preference_user_id", user.getId());
        sp.setString("preference_user_name", user.getNickname());
        sp.setString("preference_users_face_url", user.getAvatar());
        sp.setString("preference_users_phone", user.getPhone());
        sp.setString("preference_users_signature", user.getSignature());
        sp.setInt("preference_users_credit", user.getCredit());
        sp.setString("preference_users_token", user.getToken());
        sp.setBoolean("preference_key_is_login", true);
        setResult(RESULT_OK);
        finish();
    }

    private void post(String url, String json, AccountListener listener) {
        // The JSON is sent as one form parameter named json, and every answer is parsed as an
        // AccountParamBean.
        OkHttpManager.getInstance().postAsyn(url, API.getPostParam("json", json), listener, AccountParamBean.class);
    }

    private static String text(EditText et) {
        // The text is trimmed, so a field of only spaces counts as empty.
        return et.getText().toString().trim();
    }

    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the sending dialog while a request is out; a "success" answer goes to onAccount, any
     * other answer shows the server's message, and no answer the network error.
     */
    private abstract class AccountListener implements GetJsonListener<AccountParamBean> {

        abstract void onAccount(AccountParamBean answer);

        @Override
        public void onStart() {
            // The dialog is shown again by each request, including the second step of a password
            // reset after the first step dismissed it.
            mSendingDialog.show();
        }

        @Override
        public void onSuccess(AccountParamBean answer) {
            // A late answer for a destroyed screen is ignored, leaving its views untouched.
            if (isActivityDestroyed()) {
                return;
            }
            mSendingDialog.dismiss();
            // Only the exact status "success" counts. Any other status, including null, shows the
            // server's message.
            if ("success".equals(answer.getStatus())) {
                onAccount(answer);
            } else {
                toast(answer.getMessage());
            }
        }

        @Override
        public void onFailed(ProviderResult result) {
            if (isActivityDestroyed()) {
                return;
            }
            mSendingDialog.dismiss();
            // A network failure shows the message carried in ProviderResult.
            toast(result.getMessage());
        }
    }
}
