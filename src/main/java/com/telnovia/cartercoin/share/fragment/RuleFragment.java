/*
 * Shows a static rules page inflated from a layout; initData is empty because nothing is fetched.
 */
package com.telnovia.cartercoin.share.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovia.android.fragment.base.BaseFragment;
import com.telnovia.cartercoin.R;

/**
 * 分享规则（分享页第3页）：规则文字来自字符串资源。
 */
public class RuleFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated fresh on each onCreateView and not attached here, as the fragment manager adds
        // it.
        return inflater.inflate(R.layout.fragment_rule, container, false);
    }

    @Override
    public void initData() {

    }
}
