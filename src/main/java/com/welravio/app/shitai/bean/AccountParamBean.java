/*
 * Holds both sides of an account call: a caller sets only the fields that call needs through the
 * setters, then reads status, message, user data and credit from the parsed reply through the
 * getters.
 */
package com.welravio.app.shitai.bean;

/**
 * Request body written by Gson for the account API. Fields left unset stay null, and Gson leaves
 * them out of the JSON. The account API's answer is read back into it too: status and message,
 * and the user (with token, signature and credit) at the top level.
 */
public class AccountParamBean {
    /**
     * status, message, token, signature and credit have no setters, so only parsing fills them.
     */
    private String status;
    private String message;
    private String token;
    private String signature;
    /**
     * Integer rather than int, so a reply without credit leaves it null rather than 0.
     */
    private Integer credit;
    private String terminal;
    private String mode;
    private String type;
    private String id;
    private String name;
    private String nickname;
    private String password;
    private String oldPassword;
    private String email;
    private String phone;
    private String avatar;
    private String gender;
    private String recommendNo;
    private String verifyCode;

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setRecommendNo(String recommendNo) {
        this.recommendNo = recommendNo;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * id, nickname, avatar and phone have both a setter and a getter, so one instance can carry
     * them out in the request and back from the reply.
     */
    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhone() {
        return phone;
    }

    public String getToken() {
        return token;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * 0 when the answer carries no credit.
     */
    public int getCredit() {
        // The null check is needed because unboxing a null Integer throws NullPointerException;
        // credit 12 gives 12.
        return credit == null ? 0 : credit;
    }
}
