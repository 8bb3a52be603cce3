/*
 * Stand-in for the QQ sign-in SDK's QQToken: sign-in services are not rebuilt; it holds the openid, access
 * token and expiry of the one stand-in session.
 */
package com.tencent.connect.auth;

/**
 * QQ登录的凭证
 */
public class QQToken {

    private String openId;
    private String accessToken;
    private long expireTime;    // 过期时刻 (毫秒)

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * @param expiresIn 有效期 (秒)
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expireTime = accessToken == null ? 0 : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expireTime;
    }
}
