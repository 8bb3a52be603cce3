/*
 * Reuses the payment-instructions screen with another layout by overriding only getLayoutId.
 */
package com.telnovia.cartercoin.activity;

import com.telnovia.cartercoin.R;

/**
 * 支付宝支付说明页：与微信支付说明页相同，只是收款账号与说明不同（布局activity_zhifubaozhifu）。
 */
public class ZhifubaozhifuActivity extends WeixinzhifuActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zhifubaozhifu;
    }
}
