/*
 * Settings hub: two handlers open the editors for the login password and the payment password, and
 * onLogout asks the server to end the session. The logout request is sent only when LoginUser
 * reports a logged-in user. The activity finishes as soon as HttpConnect.post returns, so the
 * reply arrives after the screen is gone. The callback then uses the application context and this
 * activity reference to clear the stored login and open the login screen.
 */
package com.telnovia.cartercoin.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telnovia.android.activity.base.BaseActivity;
import com.telnovia.cartercoin.R;
import com.telnovia.cartercoin.config.HttpConnect;
import com.telnovia.cartercoin.config.LoginUser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        TextView tv = (TextView)findViewById(R.id.login_main_title_text);
        Typeface tf =Typeface.createFromAsset(getAssets(), "fonts/FZLTXHK_GBK1_0.TTF");
        tv.setTypeface(tf);
        TextPaint tp = tv.getPaint();
        tp.setFakeBoldText(true);

        RelativeLayout titleBack = (RelativeLayout)findViewById(R.id.title_back);
        titleBack.setOnClickListener(new TitleBack());
    }

    @Override
    public void initData() {

    }

    /**
     * 点击登录密码
     * @param v
     */
    public void onSettingDenglumima(View v){
        // Opens the login-password editor on top of this screen, which stays in the back stack
        // until that editor finishes.
        Intent intent = new Intent(this,SettingDenglumimaActivity.class);
        startActivity(intent);
    }

    /**
     * 点击支付密码
     * @param v
     */
    public void onSettingZhifumima(View v){
        // Opens the payment-password editor in the same way.
        Intent intent = new Intent(this,SettingZhifumimaActivity.class);
        startActivity(intent);
    }

    /**
     * When no user is logged in, nothing is sent and the screen just closes.
     */
    public void onLogout(View v){
        if(LoginUser.getInstantiation(this.getApplicationContext()).isLogin()){
            Map<String, String> par = new HashMap<String, String>();
            par.put("id", LoginUser.getInstantiation(this.getApplicationContext()).getLoginUser().getUserId());
            // A failed request only says so, and the user stays logged in locally.
            HttpConnect.post(this, "member_mine_end", par, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    sToast("链接超时！");
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    JSONObject data = JSONObject.fromObject(response.body().string());
                    // Any status other than "success" leaves the stored login as it is and shows
                    // nothing.
                    if(data.get("status").equals("success")) {
                        //清除保存的登录信息
                        LoginUser.getInstantiation(SettingActivity.this.getApplicationContext()).loginOut();
                        //并转到登录界面
                        LoginUser.getInstantiation(SettingActivity.this.getApplicationContext()).startLoginActivity(SettingActivity.this);

                    }

                }
            });


        }
        // Runs right after the request is handed off, not after the reply, so the screen closes
        // whether or not the logout succeeds.
        finish();
    }



    /**
     * 标题的监听事件
     */
    class TitleBack implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            finish();
        }
    }
}
