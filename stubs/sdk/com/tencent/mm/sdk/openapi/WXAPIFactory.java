/*
 * Stand-in for the WeChat SDK's WXAPIFactory: sign-in services are not rebuilt. The IWXAPI it makes stands for
 * a device without the WeChat app: registering and sending a request both answer false.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * 创建微信接口 (替身)
 */
public class WXAPIFactory {

    /**
     * appId and checkSignature are ignored, while the SDK uses them.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;   // 未安装微信
            }

            @Override
            public boolean sendReq(SendAuth.Req req) {
                return false;   // 未安装微信, 请求发不出去
            }
        };
    }
}
