package com.example.punch.clock;

import android.content.Context;

import e0.PrefStore;

public class UserInfo2 {
    private  String uid;
    private  String mobile;
    private  String nickName;
    private  String userName;
    private  String headIco;
    private  String channel;
    private  String isGuest;
    private  String signature;

    /**
     * Each field is read under a key equal to its own name, so renaming a key here detaches it
     * from stored values. Fields are set only here, so an instance reflects storage at load time.
     */
    public static UserInfo2 load(Context context) {
        UserInfo2 user = new UserInfo2();

        user.uid = PrefStore.get(context, "uid");
        user.mobile = PrefStore.get(context, "mobile");
        user.nickName = PrefStore.get(context, "nickName");
        user.userName = PrefStore.get(context, "userName");
        user.headIco = PrefStore.get(context, "headIco");
        user.channel = PrefStore.get(context, "channel");
        user.isGuest = PrefStore.get(context, "isGuest");
        user.signature = PrefStore.get(context, "signature");

        return user;
    }


    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        // Lists every field, including mobile and signature.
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
