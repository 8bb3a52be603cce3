/*
 * Reloads the title-bar avatar when a "pic" broadcast arrives, using the head URL stored in
 * LoginUser at that moment, so a sender has to update LoginUser before broadcasting.
 */
package com.telnovia.cartercoin.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telnovia.cartercoin.R;
import com.telnovia.cartercoin.activity.InterfaceMainActivity;
import com.telnovia.cartercoin.config.LoginUser;

/**
 * 头像更换广播：收到"pic"后按登录用户的头像地址重新加载标题栏头像。
 */
public class ChangePicReceiver extends BroadcastReceiver {

    private ImageView touxiangView;
    /**
     * Used as Glide's lifecycle owner and as the source of the application context.
     */
    private InterfaceMainActivity activity;

    public ChangePicReceiver(ImageView touxiangView, InterfaceMainActivity activity) {
        this.touxiangView = touxiangView;
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if ("pic".equals(intent.getAction())) {
            Glide.with(activity).load(LoginUser.getInstantiation(activity.getApplicationContext()).getLoginUser().getHeadUrl()).placeholder(R.drawable.title_touxiang_03).into(touxiangView);
        }
    }
}
