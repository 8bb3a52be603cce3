/*
 * Shows the activity_daili_shengqing layout without handlers or data loading. initData is empty,
 * and unlike the settings screens, this one keeps its title bar.
 */
package com.telnovia.cartercoin.activity;

import android.os.Bundle;

import com.telnovia.android.activity.base.BaseActivity;
import com.telnovia.cartercoin.R;

public class ShenQingDaiLiActivity extends BaseActivity{


    /**
     * 加载布局
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daili_shengqing);


    }

    @Override
    public void initData() {

    }
}
