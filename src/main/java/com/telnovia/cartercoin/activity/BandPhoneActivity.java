/*
 * Registers a new account from a phone number, an SMS code, a password, an optional referee and an
 * agreement tick, and then logs the user in. onValidateCode sends the number to "sms_member_code"
 * and keeps the returned code. It starts the 60-second countdown on the send button through
 * handler and thread, and asks "member_getinfo" whether an introducer is already known. onLogin
 * checks the inputs against the stored phone and code, looks up the referee's ID, and calls
 * register, which posts "member_register" and then calls login. login posts "member_login_third",
 * saves the session in LoginUser and opens the main screen. The fields phone, code, introducerid
 * and id carry results between these asynchronous calls, so onValidateCode must succeed before
 * onLogin can pass its checks.
 */
package com.telnovia.cartercoin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telnovia.android.activity.base.BaseActivity;
import com.telnovia.android.config.IContext;
import com.telnovia.android.util.BitmapUtil;
import com.telnovia.android.util.remote.NetworkConnection;
import com.telnovia.cartercoin.R;
import com.telnovia.cartercoin.config.DataManagerTools;
import com.telnovia.cartercoin.config.HttpConnect;
import com.telnovia.cartercoin.config.LoginUser;
import com.telnovia.cartercoin.config.MyApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

//绑定手机号界面
public class BandPhoneActivity extends BaseActivity {
    /**
     * Row holding the referee input. showReferee shows it only when no introducer came back from
     * the lookup.
     */
    private LinearLayout ll_referee;

    private EditText tv_phone;
    private EditText tv_code;
    private EditText tv_pwd;
    private EditText tv_referee;
    private Button btn_send_code;
    /**
     * SMS code returned by the server. onLogin compares the typed code against it, ignoring case.
     */
    private String code = "";
    /**
     * Number the SMS code was sent to. onLogin requires the phone field to still match it, and
     * register sends it as "mobile".
     */
    private String phone = "";
    /**
     * Introducer data from the lookup in onValidateCode. An empty introducerid means none is
     * known.
     */
    private String introducerid = "";
    private String introducermobile = "";
    /**
     * Referee ID found by onLogin. register sends it as "introducerid".
     */
    private String id;

    private TextView tv_xiexi;
    /**
     * Toggled by onXieyiSeleYes. onLogin refuses to continue while it is false.
     */
    private Boolean xieyi = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_band_phone);

        tv_referee = (EditText) findViewById(R.id.phone_referee);
        tv_phone = (EditText) findViewById(R.id.phone_number);
        tv_code = (EditText) findViewById(R.id.phone_code);
        btn_send_code = (Button) findViewById(R.id.btn_send_code);
        tv_pwd = (EditText) findViewById(R.id.register_password);

        ll_referee = (LinearLayout) findViewById(R.id.ll_referee);

        TextView tv = (TextView) findViewById(R.id.login_main_title_text);
        // Gives the title a font loaded from assets and draws it fake-bold.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/FZLTXHK_GBK1_0.TTF");
        tv.setTypeface(tf);
        TextPaint tp = tv.getPaint();
        tp.setFakeBoldText(true);

        tv_xiexi = (TextView) findViewById(R.id.tv_xiexi);
        tv_xiexi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BandPhoneActivity.this, LoginXieyiActivity.class);
                startActivity(intent);
            }
        });

        RelativeLayout titleBack = (RelativeLayout) findViewById(R.id.title_back);
        titleBack.setOnClickListener(new TitleBack());

    }

    /** 控制密码的显示 **/
    public void onVisiblePassword(View v) {
        // Assumes the tapped button sits in a LinearLayout whose first child is the password
        // EditText. Any other layout makes these casts throw ClassCastException.
        ImageButton me = (ImageButton) v;
        EditText editText = (EditText) ((LinearLayout) v.getParent())
                .getChildAt(0);
        DataManagerTools.TextVisiblePassword(me, editText);
    }

    /** 控制支付密码的显示 **/
    public void onPayPassword(View view) {
        // Relies on the same parent-and-first-child layout as onVisiblePassword.
        ImageButton me = (ImageButton) view;
        EditText editText = (EditText) ((LinearLayout) view.getParent())
                .getChildAt(0);
        DataManagerTools.TextVisiblePassword(me, editText);
    }

    /** 获取验证码 **/
    public void onValidateCode(View v) {
        phone = tv_phone.getText().toString();
        // Accepts only a non-blank value that NumberUtils.isNumber accepts and that is exactly 11
        // characters long. For example, a 10-digit number is rejected here before any request is
        // made.
        if (!StringUtils.isNotBlank(phone) || !NumberUtils.isNumber(phone) ||
                phone.length() != 11) {
            sToast("请填入正确的手机号!");
            return;
        }
        Map<String, String> par = new HashMap<>();
        par.put("mobile", phone);
        mZProgressHUD.show();
        HttpConnect.post(this, "sms_member_code", par, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sToast("链接超时！");
                mZProgressHUD.cancel();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Runs on the OkHttp callback thread, not the UI thread.
                JSONObject data = JSONObject.fromObject(response.body().string());
                if (data.get("status").equals("success")) {
                    // Keeps the code from the first element of the "data" array.
                    code = data.getJSONArray("data").getJSONObject(0).getString("code");
                    // Starts the countdown. The first message lowers count from 60 to 59 and shows
                    // "(59s)" on the button.
                    handler.post(thread);
                    Map<String, String> par = new HashMap<>();
                    par.put("mobile", phone);
                    par.put("id", "0");
                    HttpConnect.post(BandPhoneActivity.this, "member_getinfo", par, new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            // Even when the lookup fails, showReferee runs, so the referee row
                            // appears because introducerid is still empty.
                            runOnUiThread(showReferee);
                        }
                        @Override
                        public void onResponse(Response response) throws IOException {
                            JSONObject data = JSONObject.fromObject(response.body().string());
                            if (data.get("status").equals("success")) {
                                introducerid = data.getJSONArray("data").getJSONObject(0).getString("introducerid");
                                introducermobile = data.getJSONArray("data").getJSONObject(0).getString("introducermobile");
                            }
                            // View changes have to go through runOnUiThread because this callback
                            // runs off the UI thread.
                            runOnUiThread(showReferee);
                        }
                    });
                } else {
                    sToast(data.getString("msg"));
                }

                // Cancels the progress indicator once the SMS step is done, without waiting for
                // the introducer lookup.
                mZProgressHUD.cancel();
            }
        });
    }

    /** 推荐人查询有结果后更新推荐人输入框 **/
    private Runnable showReferee = new Runnable() {
        @Override
        public void run() {
            // With no known introducer, the row is shown so the user can type a referee. Otherwise
            // the row is hidden and prefilled with the introducer's mobile, which onLogin then
            // sends to the lookup.
            if ("".equals(introducerid)) {
                ll_referee.setVisibility(View.VISIBLE);
            } else {
                ll_referee.setVisibility(View.GONE);
                tv_referee.setText(introducermobile);
            }
        }
    };

    //确认协议
    public void onXieyiSeleYes(View v) {
        RelativeLayout re = (RelativeLayout) v;
        // The first child of the tapped RelativeLayout must be the ImageView. The image is set
        // from the old flag value, so it shows the state the flag takes next.
        ImageView seleYes = (ImageView) re.getChildAt(0);
        if (xieyi) {
            seleYes.setImageResource(R.drawable.xieyi_sele_no);
        } else {
            seleYes.setImageResource(R.drawable.xieyi_sele_yes);
        }
        xieyi = !xieyi;
    }

    /** 用户登陆 **/
    public void onLogin(View v) {
        String phoneNum = tv_phone.getText().toString();
        // Fails if the number was edited after the code was sent, because it must equal the stored
        // phone.
        if (StringUtils.isBlank(phoneNum) || !phoneNum.equalsIgnoreCase(phone)) {
            sToast("手机号错误，请重新输入");
            return;
        }

        String code = tv_code.getText().toString();
        // The local code shadows the field. this.code is the value the server returned.
        if (StringUtils.isBlank(code) || !code.equalsIgnoreCase(this.code)) {
            sToast("请输入正确的验证码");
            return;
        }

        String password = tv_pwd.getText().toString();
        if (StringUtils.isBlank(password)) {
            sToast("请填写密码！");
            return;
        }

        if (!xieyi) {
            sToast("请阅读协议");
            return;
        }

        // This can be empty if the referee row was left blank. It is still sent, and a non-success
        // reply is reported as a missing referee.
        String refereePhone = tv_referee.getText().toString();

        Map<String, String> par = new HashMap<>();
        par.put("mobile", refereePhone);
        par.put("id", "0");
        mZProgressHUD.show();
        HttpConnect.post(BandPhoneActivity.this, "member_getinfo", par, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sToast("链接超时！");
                mZProgressHUD.cancel();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                JSONObject data = JSONObject.fromObject(response.body().string());
                if (data.get("status").equals("success")) {
                    // The ID of the first data element becomes the referee ID that register sends.
                    id = data.getJSONArray("data").getJSONObject(0).getString("ID");
                    if (id == null) {
                        sToast("您的推荐人不存在");
                        mZProgressHUD.cancel();
                    } else {
                        register();
                    }
                } else {
                    sToast("您的推荐人不存在");
                    mZProgressHUD.cancel();
                }
            }
        });

    }

    /**
     * 注册
     */
    private void register() {
        // code, nickname and headImgBase64 come from the Intent that opened this screen. This
        // "code" extra is separate from the SMS code field, and it is also the value later passed
        // to login.
        Intent intent = getIntent();
        final String code = intent.getStringExtra("code");
        final String nickname = intent.getStringExtra("nickname");
        String headImgBase64 = intent.getStringExtra("headImgBase64");  //头像图片
        final String password = tv_pwd.getText().toString();

        //头像非空
        if (StringUtils.isNotBlank(headImgBase64)) {
            // With an avatar present, headImgBase64 is posted to "getUserInfo" first, and the
            // reply body is decoded as an image before registering.
            NetworkConnection.getNetworkConnection((IContext) getContext()).postValues("getUserInfo", headImgBase64, null, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    sToast("头像下载错误！");
                    mZProgressHUD.cancel();
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());//将获取的图片流转码成bitmap
                    // The body is closed after decoding because the stream has been fully
                    // consumed.
                    response.body().close();

                    Map<String, String> par = new HashMap<>();
                    par.put("code", code);
                    par.put("nickname", nickname);
                    // The decoded bitmap is re-encoded to Base64 by BitmapUtil and sent under
                    // "upfile:pic".
                    par.put("upfile:pic", BitmapUtil.bitmapToBase64(bitmap));
                    par.put("mobile", phone);//电话
                    par.put("password", password);//密码
                    // The pay password is not checked by onLogin. It is read here as typed, so it
                    // can be empty.
                    par.put("passwordpay", ((EditText) findViewById(R.id.register_pay_password)).getText().toString());//支付密码
                    par.put("introducerid", id);//推荐人ID
                    HttpConnect.post((IContext) getContext(), "member_register", par, new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            sToast("链接超时！");
                            mZProgressHUD.cancel();
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            JSONObject data = JSONObject.fromObject(response.body().string());
                            if (data.getString("status").equals("success")) {
                                // Logs in with the Intent's code, not the SMS code.
                                login(code);
                            } else {
                                sToast("注册失败" + data.getString("msg"));
                                mZProgressHUD.cancel();
                            }
                        }
                    });
                }
            });
        } else {
            // Without an avatar, the same parameters are posted directly, with an empty
            // "upfile:pic".
            Map<String, String> par = new HashMap<>();
            par.put("code", code);
            par.put("nickname", nickname);
            par.put("upfile:pic", "");
            par.put("mobile", phone);//电话
            par.put("password", password);//密码
            par.put("passwordpay", ((EditText) findViewById(R.id.register_pay_password)).getText().toString());//支付密码
            par.put("introducerid", id);//推荐人ID
            HttpConnect.post(this, "member_register", par, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    sToast("链接超时！");
                    mZProgressHUD.cancel();
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    JSONObject data = JSONObject.fromObject(response.body().string());
                    if (data.getString("status").equals("success")) {
                        login(code);
                    } else {
                        sToast("注册失败" + data.getString("msg"));
                        mZProgressHUD.cancel();
                    }
                }
            });
        }


    }

    /**
     * 登录
     *
     * @param code
     */
    private void login(String code) {
        Map<String, String> par = new HashMap<>();
        par.put("code", code);
        HttpConnect.post(this, "member_login_third", par, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                sToast("链接超时！");
                mZProgressHUD.cancel();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                JSONObject data = JSONObject.fromObject(response.body().string());
                if (data.getString("status").equals("success")) {
                    // User fields come from the first data element. The local phone here shadows
                    // the field.
                    String id = data.getJSONArray("data").getJSONObject(0).getString("ID");
                    String headUrl = data.getJSONArray("data").getJSONObject(0).getString("pic");
                    String nickName = data.getJSONArray("data").getJSONObject(0).getString("nickname");
                    String type = data.getJSONArray("data").getJSONObject(0).getString("type");
                    String phone = data.getJSONArray("data").getJSONObject(0).getString("mobile");
                    sToast("登录成功");
                    // The session is saved before the screens are closed, so the main screen
                    // starts with the stored user.
                    LoginUser.getInstantiation(getApplicationContext()).login(id, headUrl, nickName, phone, type);
                    sendBroadcastRegisterDone();
                    mZProgressHUD.cancel();
                    finish();
                } else {
                    sToast(data.getString("msg"));//显示失败原因
                    mZProgressHUD.cancel();
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    /**
     * 关闭登录和注册界面并进入主界面
     */
    private void sendBroadcastRegisterDone() {
        MyApplication.deleteActivity("LoginMainActivity");
        MyApplication.deleteActivity("PhoneRegisterActivity");
        // Opens the main screen after asking MyApplication.deleteActivity to handle the login and
        // phone-registration activities by name.
        Intent intent = new Intent(this, InterfaceMainActivity.class);
        startActivity(intent);
    }


    //    <-- 验证码倒计时 -->
    private int count = 60;
    /**
     * Created during activity construction on the main thread, so handleMessage can update the
     * button directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x111) {
                count--;
                // Trace: ticks take count from 59 down to 1 while showing the remaining seconds.
                // At 0 the button is restored and made clickable, count returns to 60, and any
                // pending tick is removed.
                if (count <= 0) {
                    btn_send_code.setTextColor(Color.rgb(255, 51, 0));
                    btn_send_code.setText("发送验证码");
                    btn_send_code.setClickable(true);
                    count = 60;
                    handler.removeCallbacks(thread);
                } else {
                    btn_send_code.setTextColor(Color.argb(102, 0, 0, 0));
                    btn_send_code.setText(" （" + count + "s) ");
                    btn_send_code.setClickable(false);
                    // Queues thread to run again in 1000 ms. Its run sends another 0x111, which
                    // gives one tick per second.
                    postDelayed(thread, 1000);
                }
            }
        }
    };
    /**
     * Used only as a Runnable posted to handler, so run executes on the main thread. It is never
     * started as a separate thread here.
     */
    Thread thread = new Thread() {
        @Override
        public void run() {
            handler.sendEmptyMessage(0x111);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removes the pending tick so the countdown stops touching the button after the
            // activity is destroyed.
            handler.removeCallbacks(thread);
        }

    }

    //    <-- 顶部标题栏返回键监听 -->
    class TitleBack implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Closes only this screen, leaving any activity below it in place.
            finish();
        }
    }
}
