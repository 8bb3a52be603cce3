/*
 * Collects an amount, a receiving account and a payment password, checks only that each is filled
 * in, and posts them with the member id as a cash-out request. The server's status field decides
 * whether the screen shows success and closes or shows the server's message; the progress dialog
 * opens before sending and closes in both callbacks.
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

/**
 * 人民币提现：金额、收款账号和支付密码，用 member_cash_out 提交一条待审核的提现单。
 */
public class TiXianActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tixian);
        TextView tv = (TextView) findViewById(R.id.login_main_title_text);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/FZLTXHK_GBK1_0.TTF");
        tv.setTypeface(tf);
        TextPaint tp = tv.getPaint();
        tp.setFakeBoldText(true);

        RelativeLayout titleBack = (RelativeLayout) findViewById(R.id.title_back);
        titleBack.setOnClickListener(new TitleBack());
    }

    @Override
    public void initData() {

    }

    /**
     * 提交提现申请；金额是否超过余额、支付密码是否正确由服务器判断
     */
    public void onSubmit(View v) {
        // Amount and account are trimmed; the password below is used as typed, so spaces in it are
        // kept.
        String qty = ((EditText) findViewById(R.id.tixian_qty)).getText().toString().trim();
        String payaccount = ((EditText) findViewById(R.id.tixian_account)).getText().toString().trim();
        String passwordpay = ((EditText) findViewById(R.id.tixian_password)).getText().toString();
        // Checks run in field order and stop at the first blank one, so only one toast appears.
        if (StringUtils.isBlank(qty)) {
            sToast("请输入提现金额");
        } else if (StringUtils.isBlank(payaccount)) {
            sToast("请输入收款账号");
        } else if (StringUtils.isBlank(passwordpay)) {
            sToast("请输入支付密码");
        } else {
            // Opened before sending and closed in every callback branch, including the
            // error-message branch.
            mZProgressHUD.show();
            Map<String, String> par = new HashMap<String, String>();
            // The member id comes from the stored login user, not from any input on this screen.
            par.put("id", LoginUser.getInstantiation(getApplicationContext()).getLoginUser().getUserId());
            par.put("qty", qty);
            par.put("payaccount", payaccount);
            par.put("passwordpay", passwordpay);
            // The request name is passed to HttpConnect together with the parameter map.
            HttpConnect.post(this, "member_cash_out", par, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    mZProgressHUD.cancel();
                    sToast("链接超时！");
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // The whole body is read as one string and parsed as a JSON object.
                    JSONObject data = JSONObject.fromObject(response.body().string());
                    if (data.get("status").equals("success")) {
                        sToast("提现申请已提交，请等待审核");
                        // The screen closes only on success; otherwise it stays open with the
                        // input kept for another try.
                        finish();
                    } else {
                        sToast(data.getString("msg"));
                    }
                    // ZProgressHUD.cancel moves itself to the main thread, so it can be called
                    // from this callback thread.
                    mZProgressHUD.cancel();
                }
            });
        }
    }

    /**
     * 标题的返回的监听事件
     */
    class TitleBack implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }
}
