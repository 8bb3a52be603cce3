/*
 * Stand-in for the QQ sign-in SDK's UserInfo: sign-in services are not rebuilt. It answers the stand-in
 * account's nickname and an avatar URL on this machine (server_address + "/upload/qq_figure.png", served by
 * the stand-in server), on the main thread, as the real SDK does.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取QQ用户信息 (替身)
 */
public class UserInfo {

    private static final String STANDIN_NICKNAME = "QQ用户";

    private final Context mContext;
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mContext = context;
        mToken = token;
    }

    public void getUserInfo(final IUiListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (!mToken.isSessionValid()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(-1, "未登录", null));
                }
            });
            return;
        }
        int id = mContext.getResources().getIdentifier("server_address", "string", mContext.getPackageName());
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            // This stub gives every valid session one fixed nickname, unlike the SDK, which
            // fetches the account's profile.
            response.put("nickname", STANDIN_NICKNAME);
            response.put("figureurl_qq_2", mContext.getString(id) + "/upload/qq_figure.png");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
