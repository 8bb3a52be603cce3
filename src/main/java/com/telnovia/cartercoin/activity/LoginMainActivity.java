/*
 * Offers login choices: phone login and registration screens, WeChat authorisation, and QQ login.
 * The QQ path logs in through the Tencent SDK, reads the openid and token, fetches nickname and
 * avatar, then posts the openid to member_login_third; on success the user is stored in LoginUser
 * and the main screen opens, otherwise openid, nickname and avatar go to BandPhoneActivity. A
 * broadcast with CLOSE_RECEIVER_KEY finishes the screen, and the activity adds itself to
 * MyApplication.maps. Back must be pressed twice within two seconds to go home.
 */
package com.telnovia.cartercoin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.telnovia.android.activity.base.BaseActivity;
import com.telnovia.cartercoin.R;
import com.telnovia.cartercoin.config.HttpConnect;
import com.telnovia.cartercoin.config.LoginUser;
import com.telnovia.cartercoin.config.MyApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMainActivity extends BaseActivity {
    // 腾讯QQ登录
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    /**
     * Created anew on each QQ click; initLoginID and getuserInfo use it, so they only work after
     * onQQLogin.
     */
    public Tencent mTencent;

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public IWXAPI api;
    private CloseReceiver closeReceiver;
    /**
     * Action of the broadcast that CloseReceiver turns into finish().
     */
    public static final String CLOSE_RECEIVER_KEY =
            "com.telnovia.cartercoin.activity.LoginMainActivity.close";

    /**
     * 再按一次手机退出程序
     */
    private long mExitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_main);
        TextView tv = (TextView) findViewById(R.id.login_main_title_text);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/FZLTXHK_GBK1_0.TTF");
        tv.setTypeface(tf);
        TextPaint tp = tv.getPaint();
        tp.setFakeBoldText(true);

        TextView tvThirdParty = (TextView) findViewById(R.id.login_main_disanfang_text);
        tf = Typeface.createFromAsset(getAssets(), "fonts/FZLTXHK_GBK1_0.TTF");
        tvThirdParty.setTypeface(tf);
        tp = tvThirdParty.getPaint();
        tp.setFakeBoldText(true);

        RelativeLayout titleBack = (RelativeLayout) findViewById(R.id.title_back);
        titleBack.setOnClickListener(new TitleBack());
        // The default is true; InterfaceMainActivity passes false, which hides the back area,
        // while the back key still goes home through onKeyDown.
        if(!getIntent().getBooleanExtra("canBack",true)){
            titleBack.setVisibility(View.GONE);
        }

        closeReceiver = new CloseReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(CLOSE_RECEIVER_KEY);
        registerReceiver(closeReceiver,filter);

        // Stored under the key "LoginMainActivity", so a later entry replaces the previous one.
        MyApplication.maps.put("LoginMainActivity",this);
    }

    @Override
    public void initData() {

    }

    public void onPhoneLogin(View v){
        Intent intent = new Intent(this,PhoneLoginActivity.class);
        startActivity(intent);
    }

    public void onPhoneRegister(View v){
        Intent intent = new Intent(this,PhoneRegisterActivity.class);
        startActivity(intent);
    }

    public void onWxLogin(View v){
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // sendReq returning false is shown as a prompt to install WeChat.
        if(!api.sendReq(req)){
            sToast("请您安装微信");
        }
    }

    /**
     * QQ登录
     * @param v
     */
    public void onQQLogin(View v) {
        mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
        // Either branch ends in login with the same scope and listener.
        if (!mTencent.isSessionValid()) {
            mTencent.login(this, "get_simple_userinfo", listener);
        } else {
            //为了获取openId，unionid
            mTencent.logout(getApplicationContext());
            mTencent.login(this, "get_simple_userinfo", listener);
        }
    }

    /**
     * Receives both the login result routed from onActivityResult and SDK callbacks; onComplete
     * passes the reply to initLoginID.
     */
    private IUiListener listener = new IUiListener() {
        @Override
        public void onCancel() {
            sToast("您取消了QQ登录");
        }

        @Override
        public void onComplete(Object response) {
            JSONObject jo = (JSONObject) response;
            initLoginID(jo);
        }

        @Override
        public void onError(UiError uiError) {
            sToast("QQ登录出错");
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                sToast("再按一次退出程序");
                mExitTime = System.currentTimeMillis();
            } else {
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(home);

            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ登录回调的请求码
        if (requestCode == 11101 || requestCode == 10102) {
            // The SDK result is delivered to listener, which leads to initLoginID; other request
            // codes are ignored.
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
    }

    /**
     * Set by initLoginID and read later in getQQinfoListener, so the server call relies on the
     * login reply coming first.
     */
    private String openID;
    /**
     * 解析QQ登录返回的信息
     * @param jsonObject
     */
    private void initLoginID(JSONObject jsonObject) {
        try {
            // ret is read as a string; any value other than "0" leaves the flow silently.
            if (jsonObject.getString("ret").equals("0")) {
                String token = jsonObject.getString("access_token");
                String expires = jsonObject.getString("expires_in");
                openID = jsonObject.getString("openid");
                mTencent.setOpenId(openID);
                // Openid and token are set on mTencent before getuserInfo because UserInfo is
                // built from getQQToken().
                mTencent.setAccessToken(token, expires);
                getuserInfo();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户信息
     */

    private void getuserInfo() {
        UserInfo qqInfo = new UserInfo(this, mTencent.getQQToken());
        qqInfo.getUserInfo(getQQinfoListener);
    }

    private IUiListener getQQinfoListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            try {
                JSONObject jsonObject = (JSONObject)response;
                int ret = jsonObject.getInt("ret");
                // A missing key throws and is swallowed by the catch, so the flow stops without a
                // message.
                String headImgUrl = jsonObject.getString("figureurl_qq_2");
                String nickname = jsonObject.getString("nickname");
                isFirstLogin(openID, headImgUrl, nickname);
            } catch (Exception e){}
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Sends the QQ openid as the "code" parameter; the reply decides between logging in and
     * binding a phone.
     */
    private void isFirstLogin(final String openId,final String headImgUrl,final String nickname) {
        Map<String,String> par = new HashMap<>();
        par.put("code", openId);
        HttpConnect.post(this, "member_login_third", par, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sToast("链接超时！");
                mZProgressHUD.cancel();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                net.sf.json.JSONObject data = net.sf.json.JSONObject.fromObject(response.body().string());
                if (data.get("status").equals("success")) {
                    // Every field comes from the first element of the data array.
                    String id = data.getJSONArray("data").getJSONObject(0).getString("ID");
                    String headUrl = data.getJSONArray("data").getJSONObject(0).getString("pic");
                    String nickName = data.getJSONArray("data").getJSONObject(0).getString("nickname");
                    String type = data.getJSONArray("data").getJSONObject(0).getString("type");
                    String phone = data.getJSONArray("data").getJSONObject(0).getString("mobile");
                    sToast("登录成功");
                    LoginUser.getInstantiation(getApplicationContext()).
                            login(id, headUrl, nickName, phone,type);
                    sendBroadcastRegisterDone();
                    mZProgressHUD.cancel();
                    finish();

                } else{
                    // A non-success status is treated as a user the server does not know yet.
                    getUserInfo(openId, headImgUrl, nickname);
                }

            }
        });

    }
    /**
     * Only forwards, swapping the order so nickname comes before the avatar as bandPhone expects.
     */
    private void getUserInfo(String openId,final String headImgUrl,final String nickname) {
        bandPhone(openId, nickname, headImgUrl);
    }

    /**
     * 绑定手机
     */
    private void bandPhone(String code, String nickname, String headImgBase64){
        // The avatar URL is sent under the extra "headImgBase64", so BandPhoneActivity must read
        // it by that key.
        Intent intent = new Intent(this,BandPhoneActivity.class);
        intent.putExtra("code", code);
        intent.putExtra("nickname", nickname);
        intent.putExtra("headImgBase64", headImgBase64);
        startActivity(intent);
    }


    /**
     * Opens the main screen and finishes this one; no broadcast is sent.
     */
    private void sendBroadcastRegisterDone(){
        Intent intent = new Intent(this,InterfaceMainActivity.class);
        startActivity(intent);
        finish();
    }

    class TitleBack implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            finish();
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so other screens can close this one
     * after login with a broadcast.
     */
    private class CloseReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
