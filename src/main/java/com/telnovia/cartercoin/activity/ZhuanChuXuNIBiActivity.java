/*
 * Transfers coins to another member chosen by phone number. initData reads the transferable amount
 * from SharedPreferences, shows it and keeps it in xunibi; onSubmit checks the fields in order,
 * compares the requested amount against xunibi with BigDecimal, then posts mobile, amount and
 * payment password with the member id. The server's status field decides whether the screen shows
 * success and closes or shows the server's message.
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
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * 虚拟币转出：按手机号把CTC转给另一会员（member_ctc_transfer）。
 * 可转数量是PresonalFragment写入的 SharedPreferences "kezhuanxunibu" / "xunibi"。
 */
public class ZhuanChuXuNIBiActivity extends BaseActivity {

    /**
     * Kept as text; it is "0" when nothing is stored, which makes any positive amount fail the
     * local check.
     */
    private String xunibi;//可转虚拟币

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_zhuanchu_xunibi);
        TextView tv = (TextView) findViewById(R.id.login_main_title_text);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/FZLTXHK_GBK1_0.TTF");
        tv.setTypeface(tf);
        TextPaint tp = tv.getPaint();
        tp.setFakeBoldText(true);

        RelativeLayout titleBack = (RelativeLayout) findViewById(R.id.title_back);
        titleBack.setOnClickListener(new TitleBack());
        initData();
    }

    @Override
    public void initData() {
        xunibi = getSharedPreferences("kezhuanxunibu", MODE_PRIVATE).getString("xunibi", "0");
        ((TextView) findViewById(R.id.zhuanchu_kezhuan)).setText(xunibi);
    }

    /**
     * 确认转出；手机号是否存在、支付密码是否正确由服务器判断
     */
    public void onSubmit(View v) {
        // Mobile and amount are trimmed; the password is used as typed.
        String mobile = ((EditText) findViewById(R.id.zhuanchu_mobile)).getText().toString().trim();
        String qty = ((EditText) findViewById(R.id.zhuanchu_qty)).getText().toString().trim();
        String passwordpay = ((EditText) findViewById(R.id.zhuanchu_password)).getText().toString();
        // Each check returns at its first failure, so exactly one toast appears.
        if (StringUtils.isBlank(mobile)) {
            sToast("请输入对方手机号");
            return;
        }
        if (StringUtils.isBlank(qty)) {
            sToast("请输入转出数量");
            return;
        }
        try {
            // BigDecimal avoids float rounding and compareTo ignores scale: "10.50" against "10.5"
            // is equal and allowed, while "10.51" is larger and rejected.
            if (new BigDecimal(qty).compareTo(new BigDecimal(xunibi)) > 0) {
                sToast("转出数量不能超过可转虚拟币");
                return;
            }
        } catch (NumberFormatException e) {
            sToast("转出数量输入不合法");
            return;
        }
        // The password is checked only after the amount passes.
        if (StringUtils.isBlank(passwordpay)) {
            sToast("请输入支付密码");
            return;
        }
        mZProgressHUD.show();
        Map<String, String> par = new HashMap<String, String>();
        par.put("id", LoginUser.getInstantiation(getApplicationContext()).getLoginUser().getUserId());
        par.put("mobile", mobile);
        // The amount is sent as the trimmed text, not as the parsed number.
        par.put("qty", qty);
        par.put("passwordpay", passwordpay);
        HttpConnect.post(this, "member_ctc_transfer", par, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                mZProgressHUD.cancel();
                sToast("链接超时！");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                JSONObject data = JSONObject.fromObject(response.body().string());
                if (data.get("status").equals("success")) {
                    sToast("转出成功");
                    // Closes only on success; on failure the server's message shows and the inputs
                    // stay.
                    finish();
                } else {
                    sToast(data.getString("msg"));
                }
                // ZProgressHUD.cancel moves itself to the main thread, so it can be called from
                // this callback thread.
                mZProgressHUD.cancel();
            }
        });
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
