/*
 * Shows a static announcement page inflated from a layout, with nothing loaded at runtime.
 */
package com.telnovia.cartercoin.find.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnovia.android.fragment.base.BaseFragment;
import com.telnovia.cartercoin.R;

/**
 * 活动公告（发现页）：公告文字来自字符串资源。
 */
public class HuoDongFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // false because the fragment manager attaches the returned view to container itself.
        return inflater.inflate(R.layout.fragment_huodong, container, false);
    }

    @Override
    public void initData() {

    }
}
