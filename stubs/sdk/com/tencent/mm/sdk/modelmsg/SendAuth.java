/*
 * Stand-in for the WeChat SDK's SendAuth: sign-in services are not rebuilt; only the request the app builds.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * 微信授权登录
 */
public class SendAuth {

    /**
     * 授权请求
     */
    public static class Req {
        public String scope;
        public String state;
    }
}
