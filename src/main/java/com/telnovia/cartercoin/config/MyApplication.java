/*
 * Holds process-wide state: a static key-to-activity map used to finish login or registration
 * screens from later screens, and a per-launch flag for the update check.
 */
package com.telnovia.cartercoin.config;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * Application
 */
public class MyApplication extends Application {

    /** 登录、注册页面，注册或登录完成后由后续页面关闭 */
    public static Map<String, Activity> maps = new HashMap<String, Activity>();

    /** 本次启动是否还未检查过版本更新 */
    public boolean isFirst = true;

    /** 移除并关闭key对应的页面（不存在时不做任何事） */
    public static void deleteActivity(String key) {
        // remove returns null for an unknown key, so nothing is finished then.
        Activity activity = maps.remove(key);
        if (activity != null) {
            activity.finish();
        }
    }
}
