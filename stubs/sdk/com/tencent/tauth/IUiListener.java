/*
 * Stand-in for the QQ sign-in SDK's IUiListener: sign-in services are not rebuilt; this is the callback
 * through which the stand-in Tencent and UserInfo answer the app.
 */
package com.tencent.tauth;

/**
 * QQ接口的回调 (在主线程调用)
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
