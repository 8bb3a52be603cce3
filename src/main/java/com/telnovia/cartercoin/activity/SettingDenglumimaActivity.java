/*
 * Changes the login password. onSubmit reads the old, new and repeated values, checks them in
 * order, and posts the user id with the old and new passwords to "member_modify_password". The
 * progress indicator is shown before the request and cancelled in both callbacks. On success the
 * screen closes; otherwise the server's msg is shown. onLogout clears the stored login locally,
 * with no server call, and opens the login screen when a user is logged in.
 */
package com.telnovia.cartercoin.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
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

import org.apache.commons.lang.StringUtils;

public class SettingDenglumimaActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting_denglumima);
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
     * Checks stop at the first failure: a blank old password, then a blank new one, then a new one
     * that differs from the repeat. equals compares exactly, so a new value of "abc" with a repeat
     * of "abc " is rejected. A whitespace-only old password counts as blank.
     */
    public void onSubmit(View v){
        String jiu = ((EditText)findViewById(R.id.setting_jiu)).getText().toString();
        String xin = ((EditText)findViewById(R.id.setting_xin)).getText().toString();
        String chongfu = ((EditText)findViewById(R.id.setting_chongfu)).getText().toString();
        if(StringUtils.isBlank(jiu)){
            sToast("请填写旧密码！");

        }else if(StringUtils.isBlank(xin)){
            sToast("请填写新密码！");
        }else if(!xin.equals(chongfu)){
            sToast("重复密码与新密码不一致");
        }else  {
            mZProgressHUD.show();
            Map<String, String> par = new HashMap<String, String>();
            // The id comes from the stored login. Unlike onLogout, this method does no isLogin
            // check first.
            par.put("id", LoginUser.getInstantiation(this.getApplicationContext()).getLoginUser().getUserId());
            par.put("oldpassword", jiu);
            par.put("newpassword", xin);
            HttpConnect.post(this, "member_modify_password", par, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    mZProgressHUD.cancel();
                    sToast("链接超时！");
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // Only status "success" closes the screen. Any other value shows msg and
                    // leaves the fields as typed for another try.
                    JSONObject data = JSONObject.fromObject(response.body().string());
                    if (data.get("status").equals("success")) {
                        sToast("登录密码修改成功");
                        finish();

                    } else {
                        sToast(data.getString("msg"));
                    }
                    mZProgressHUD.cancel();
                }
            });

        }
    }

    /**
     * Local only: unlike SettingActivity.onLogout, no request is sent. The screen closes whether
     * or not a user was logged in.
     */
    public void onLogout(View v){
        if(LoginUser.getInstantiation(this.getApplicationContext()).isLogin()){
            //清除保存的登录信息
            LoginUser.getInstantiation(this.getApplicationContext()).loginOut();
            //并转到登录界面
            LoginUser.getInstantiation(this.getApplicationContext()).startLoginActivity(this);
        }
        finish();
    }


    /**
     * 标题的监听事件
     */
    class TitleBack implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Closes this editor, and nothing that was typed is submitted.
            finish();
        }
    }
}
