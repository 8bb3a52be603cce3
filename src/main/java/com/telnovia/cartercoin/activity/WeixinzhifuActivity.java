/*
 * Shows payment instructions from its layout and, when the starting intent carries a "payaccount"
 * extra, reveals a row with that account. getLayoutId is the hook a subclass overrides to swap the
 * layout while reusing the title, back area and extra handling.
 */
package com.telnovia.cartercoin.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovia.android.activity.base.BaseActivity;
import com.telnovia.cartercoin.R;

import org.apache.commons.lang.StringUtils;

/**
 * 微信支付说明页：显示收款账号（字符串资源），以及订单页传来的付款账号（extra "payaccount"，有则显示）。
 * 付款在应用外转账完成，本页不访问网络。
 */
public class WeixinzhifuActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Any layout returned here must contain the view ids looked up below.
        setContentView(getLayoutId());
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
        // 代理费支付页启动本页时不带付款账号，此时不显示该行
        String payaccount = getIntent().getStringExtra("payaccount");
        // A null, empty or whitespace-only extra leaves the row as the layout defines it.
        if (StringUtils.isNotBlank(payaccount)) {
            ((TextView) findViewById(R.id.payaccount)).setText(payaccount);
            findViewById(R.id.payaccount_ll).setVisibility(View.VISIBLE);
        }
    }

    /** 本页的布局（收款账号与说明） */
    protected int getLayoutId() {
        // Default layout; a subclass overrides this method to use another.
        return R.layout.activity_weixinzhifu;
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
