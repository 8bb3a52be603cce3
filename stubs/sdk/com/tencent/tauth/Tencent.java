/*
 * Stand-in for the QQ sign-in SDK's Tencent class: sign-in services are not rebuilt. login() completes at once
 * for one stand-in account (a fixed openid, a fresh access token) and answers on the main thread, as the
 * real SDK does; there is no QQ app or authorisation page behind it.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * QQ登录入口 (替身)
 */
public class Tencent {

    /** 替身账号的openid, 固定不变, 再次登录时识别为同一会员 */
    public static final String STANDIN_OPENID = "QQ-STANDIN-OPENID-1";
    /** 替身凭证的有效期 (秒) */
    private static final String STANDIN_EXPIRES_IN = "7776000";

    private final QQToken mToken = new QQToken();

    /**
     * appId and context are ignored here, while the SDK uses them.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return mToken.isSessionValid();
    }

    /**
     * 登录替身账号, 在主线程回调 listener.onComplete
     */
    public void login(Activity activity, String scope, final IUiListener listener) {
        // activity and scope are ignored; the SDK opens QQ or an authorisation page.
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", "0");
            response.put("access_token", UUID.randomUUID().toString().replace("-", ""));
            response.put("expires_in", STANDIN_EXPIRES_IN);
            response.put("openid", STANDIN_OPENID);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }

    public void logout(Context context) {
        mToken.setAccessToken(null, null);
        mToken.setOpenId(null);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return mToken;
    }

    /**
     * 替身登录不经过授权页面, 这里没有结果需要转交
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
