/*
 * Holds a snapshot of an account profile, read field by field from AccountPrefs into a new object
 * on each load call. Only uid has a getter, and toString prints every field.
 */
package com.example.punch.clock;

import android.content.Context;

import cn.wo.account.AccountPrefs;

public class UserInfo {
    private  String uid;
    private  String mobile;
    private  String nickName;
    private  String userName;
    private  String headIco;
    private  String channel;
    private  String isGuest;
    private  String signature;

    /**
     * Each call reads all eight keys anew, so a changed preference shows up only in objects loaded
     * after the change. What a missing key yields depends on AccountPrefs.getString.
     */
    public static UserInfo load(Context context) {
        UserInfo user = new UserInfo();

        user.uid = AccountPrefs.getString(context, "uid");
        user.mobile = AccountPrefs.getString(context, "mobile");
        user.nickName = AccountPrefs.getString(context, "nickName");
        user.userName = AccountPrefs.getString(context, "userName");
        user.headIco = AccountPrefs.getString(context, "headIco");
        user.channel = AccountPrefs.getString(context, "channel");
        user.isGuest = AccountPrefs.getString(context, "isGuest");
        user.signature = AccountPrefs.getString(context, "signature");

        return user;
    }


    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "uid='" + uid + '\'' +
                ", mobile='" + mobile + '\'' +
                ", nickName='" + nickName + '\'' +
                ", userName='" + userName + '\'' +
                ", headIco='" + headIco + '\'' +
                ", channel='" + channel + '\'' +
                ", isGuest='" + isGuest + '\'' +
                ", signature='" + signature + '\'' +
                '}';
    }
}
