package com.telnovia.android.config;

import android.content.Context;

/**
 * 核心接口类
 */
public interface IContext {

    /**
     * 初始化数据
     * */
    void initData();

    /** 取消Toast显示 */
    void toastDismis();

    /**
     * Toast时长较长
     * @param msg ToastMessage
     */
    void lToast(String msg);

    /**
     * Toast时长较长
     * @param msg ToastMessage
     */
    void lToast(int msg);

    /**
     * Toast时长较短
     * @param msg ToastMessage
     */
    void sToast(String msg);

    /**
     * Toast时长较短
     * @param msg ToastMessage
     */
    void sToast(int msg);

    /**
     * Toast显示操作
     * @param msg       Toast Message
     * @param duration  显示时长
     */
    void showToast(String msg, int duration);

    /**
     * Toast显示操作
     * @param msg       Toast Message
     * @param duration  显示时长
     */
    void showToast(int msg, int duration);

    /**
     * 获得Context
     * @return Context
     */
    Context getContext();
}
