/*
 * Keeps the signed-in user's id, avatar URL, nickname, phone and type in the private preferences
 * file "login_user", so every new instance reads the same stored values. login writes them and
 * broadcasts a refresh, isLogin tests the stored id, getLoginUser copies the values into a User,
 * and loginOut wipes the file.
 */
package com.telnovia.cartercoin.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.telnovia.cartercoin.activity.InterfaceMainActivity;
import com.telnovia.cartercoin.activity.LoginMainActivity;

/**
 * 登录用户（保存在SharedPreferences中，进程重启后仍保持登录）
 */
public class LoginUser {

    private Context context;
    private SharedPreferences sp;

    private LoginUser(Context context) {
        // Only the application context is stored, so the instance never holds on to an activity
        // passed in.
        this.context = context.getApplicationContext();
        sp = this.context.getSharedPreferences("login_user", Context.MODE_PRIVATE);
    }

    /** 登录信息都在SharedPreferences里，每次取用都读它 */
    public static LoginUser getInstantiation(Context context) {
        return new LoginUser(context);
    }

    /**
     * 保存登录信息（再次调用即更新昵称、头像等），并通知主页面刷新各页数据
     */
    public void login(String id, String headUrl, String nickName, String phone, String type) {
        // commit writes synchronously, so receivers of the broadcast below already read the new
        // values.
        sp.edit().putString("userId", id)
                .putString("headUrl", headUrl)
                .putString("nickName", nickName)
                .putString("phoneNum", phone)
                .putString("type", type)
                .commit();
        context.sendBroadcast(new Intent(InterfaceMainActivity.REFRESH_DATA_RECEIVER_KEY));
    }

    public boolean isLogin() {
        // A missing id and an empty id both mean logged out, so login with an empty id leaves
        // isLogin false.
        return !TextUtils.isEmpty(sp.getString("userId", null));
    }

    /**
     * 当前登录用户；未登录时各项为""
     */
    public User getLoginUser() {
        return new User(sp.getString("userId", ""), sp.getString("headUrl", ""),
                sp.getString("nickName", ""), sp.getString("phoneNum", ""), sp.getString("type", ""));
    }

    /** 退出登录 */
    public void loginOut() {
        // Removes every key in the file, after which getLoginUser returns all-empty fields; no
        // refresh broadcast is sent here.
        sp.edit().clear().commit();
    }

    /** 打开登录页（不显示返回） */
    public void startLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginMainActivity.class);
        intent.putExtra("canBack", false);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** 登录用户信息 */
    public static class User {
        private String userId;
        private String headUrl;
        private String nickName;
        private String phoneNum;
        private String type;

        /**
         * Private, so only getLoginUser builds a User, as a snapshot that later login or loginOut
         * calls do not change.
         */
        private User(String userId, String headUrl, String nickName, String phoneNum, String type) {
            this.userId = userId;
            this.headUrl = headUrl;
            this.nickName = nickName;
            this.phoneNum = phoneNum;
            this.type = type;
        }

        public String getUserId() {
            return userId;
        }

        public String getHeadUrl() {
            return headUrl;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPhoneNum() {
            return phoneNum;
        }

        public String getType() {
            return type;
        }
    }
}
