/*
 * Builds the JSON request bodies the app sends for account actions, and looks up two account
 * endpoint URLs in the config that ConfigManager has loaded. Each builder fills a fresh
 * AccountParamBean with terminal "android", a mode string naming the action and that action's
 * fields, then serializes it with Gson. The URL getters return null until a config holding those
 * ids has been parsed.
 */
package com.welravio.app.shitai.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.welravio.app.shitai.bean.AccountParamBean;

public class AccountApi {

    /**
     * Returns the "url" value of the config entry with this id, or null when no such entry or url
     * has been loaded.
     */
    public static String getRegisterUrl() {
        return ConfigManager.instance().getUrlById("feed.app.singup");
    }

    public static String getAcountUrl() {
        return ConfigManager.instance().getUrlById("feed.pre.api.url");
    }

    /**
     * Every argument is copied as given, so empty strings are sent as empty values, while null
     * ones drop out of the JSON under Gson's default of skipping null fields.
     */
    public static String getRegistJsonValue(String account, String password, String email, String phone,
                                            String avatar, String gender, String verifycode, String recommendation) {
        Gson gson = new Gson();

        AccountParamBean bp = new AccountParamBean();
        bp.setTerminal("android");
        bp.setMode("signup");
        bp.setName(account);
        bp.setPassword(password);
        bp.setEmail(email);
        bp.setPhone(phone);
        bp.setAvatar(avatar);
        bp.setVerifyCode(verifycode);
        bp.setGender(gender);
        bp.setRecommendNo(recommendation);

        String str = gson.toJson(bp);
        return str;
    }

    /**
     * Unlike sign-up, each optional field is set only when TextUtils.isEmpty is false (that test
     * covers both null and ""), so only the fields being changed reach the server. For example,
     * nickName "Bo" with every other optional argument "" yields just terminal, mode, id and
     * nickname. The nickname goes through setNickname, not setName.
     */
    public static String getUpdateAllJsonValue(String id, String nickName, String password, String email, String phone,
                                               String avatar, String gender, String verifycode, String oldPassword) {
        Gson gson = new Gson();

        AccountParamBean bp = new AccountParamBean();
        bp.setTerminal("android");
        bp.setMode("updateAll");
        bp.setId(id);
        if (!TextUtils.isEmpty(nickName)) {
            bp.setNickname(nickName);
        }

        if (!TextUtils.isEmpty(password)) {
            bp.setPassword(password);
        }

        if (!TextUtils.isEmpty(email)) {
            bp.setEmail(email);
        }

        if (!TextUtils.isEmpty(phone)) {
            bp.setPhone(phone);
        }

        if (!TextUtils.isEmpty(avatar)) {
            bp.setAvatar(avatar);
        }

        if (!TextUtils.isEmpty(verifycode)) {
            bp.setVerifyCode(verifycode);
        }

        if (!TextUtils.isEmpty(gender)) {
            bp.setGender(gender);
        }

        if (!TextUtils.isEmpty(oldPassword)) {
            bp.setOldPassword(oldPassword);
        }

        String str = gson.toJson(bp);
        return str;
    }

    public static String getLoginJsonValue(String account, String password) {
        Gson gson = new Gson();

        AccountParamBean bp = new AccountParamBean();
        bp.setTerminal("android");
        bp.setMode("signin");
        bp.setName(account);
        bp.setPassword(password);

        String str = gson.toJson(bp);
        return str;
    }

    /**
     * Password reset is keyed by phone number alone, with the new password.
     */
    public static String getFindPwdJsonValue(String phone, String password) {
        Gson gson = new Gson();

        AccountParamBean bp = new AccountParamBean();
        bp.setTerminal("android");
        bp.setMode("forgotpassword");
        bp.setPhone(phone);
        bp.setPassword(password);

        String str = gson.toJson(bp);
        return str;
    }

    /**
     * Changes a single field: type is sent to the server and also picks which setter receives
     * value.
     */
    public static String getUpdateJsonValue(String id, String type, String value) {
        Gson gson = new Gson();

        AccountParamBean bp = new AccountParamBean();
        bp.setTerminal("android");
        bp.setMode("update");
        bp.setType(type);
        bp.setId(id);
        // A null type throws NullPointerException here. A type other than name, password, email,
        // phone or avatar sends the type with no value field.
        if (type.equals("name")) {
            bp.setName(value);
        } else if (type.equals("password")) {
            bp.setPassword(value);
        } else if (type.equals("email")) {
            bp.setEmail(value);
        } else if (type.equals("phone")) {
            bp.setPhone(value);
        } else if (type.equals("avatar")) {
            bp.setAvatar(value);
        }

        String str = gson.toJson(bp);
        return str;
    }

    public static String getFetchSMSCode(String phone) {
        Gson gson = new Gson();

        AccountParamBean bp = new AccountParamBean();
        bp.setTerminal("android");
        bp.setMode("fetchsmscode");
        bp.setPhone(phone);

        String str = gson.toJson(bp);
        return str;
    }


    /**
     * Pairs the phone with the code it received, sent as verifyCode in "checksmscode" mode.
     */
    public static String getCheckMSCode(String phone, String smsCode) {
        Gson gson = new Gson();

        AccountParamBean bp = new AccountParamBean();
        bp.setTerminal("android");
        bp.setMode("checksmscode");
        bp.setPhone(phone);
        bp.setVerifyCode(smsCode);

        String str = gson.toJson(bp);
        return str;
    }
}
