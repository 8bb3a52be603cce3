/*
 * Shows a static customer-service page with a styled title and a back area that closes the screen.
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

/**
 * 微信客服：显示客服微信号（字符串资源），不访问网络。
 */
public class AddWXKeFu extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must run before setContentView, which is why it sits between
        // super.onCreate and this call; after content is set it throws.
        setContentView(R.layout.activity_add_wx_kefu);
        TextView tv = (TextView) findViewById(R.id.login_main_title_text);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/FZLTXHK_GBK1_0.TTF");
        tv.setTypeface(tf);
        TextPaint tp = tv.getPaint();
        // Fake bold thickens the strokes on the paint, whatever face was loaded above.
        tp.setFakeBoldText(true);

        RelativeLayout titleBack = (RelativeLayout) findViewById(R.id.title_back);
        titleBack.setOnClickListener(new TitleBack());
    }

    /**
     * Nothing to load, and onCreate here does not call it.
     */
    @Override
    public void initData() {

    }

    /**
     * 标题的返回的监听事件
     */
    class TitleBack implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Finishing returns to the previous activity in the back stack.
            finish();
        }
    }
}
