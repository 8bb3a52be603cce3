/*
 * Wraps View.postOnAnimation, an API 16 call, so callers must check the SDK level first.
 */
package com.telnovia.android.plus.photoView;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * 16之上版本
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }

}
