/*
 * Stand-in for the WeChat SDK's IWXAPI: sign-in services are not rebuilt. No WeChat app is on this device,
 * so the stand-in made by WXAPIFactory answers false and the app shows its own message.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * 微信接口
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(SendAuth.Req req);
}
