/* Stand-in for the Youzan shop SDK's YouzanUser: the app user's profile (id, names, phone,
 * gender) handed to YouzanSDK.syncRegisterUser. */
package com.youzan.sdk;

public class YouzanUser {

    String userId;
    String userName;
    String nickName;
    String telephone;
    int gender;

    public YouzanUser() {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    YouzanUser copy() {
        YouzanUser copy = new YouzanUser();
        copy.userId = userId;
        copy.userName = userName;
        copy.nickName = nickName;
        copy.telephone = telephone;
        copy.gender = gender;
        return copy;
    }
}
