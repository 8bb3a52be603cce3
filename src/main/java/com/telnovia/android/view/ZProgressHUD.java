/*
 * Builds a dim rounded panel with a spinner and a text line entirely in code and shows it as a
 * dialog that outside touches do not close. Any thread may call cancel, because it re-posts itself
 * to the main thread through a Handler bound to the main looper before touching the dialog.
 */
package com.telnovia.android.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中提示框（转圈 + “加载中...”），界面在代码中构建，无需布局文件。
 * 每个Activity在onCreate中取一个实例；cancel()可在任意线程调用，未显示时不做任何事。
 */
public class ZProgressHUD extends Dialog {

    /**
     * Bound to the main looper whatever thread creates the dialog, so posts from OkHttp callback
     * threads run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 获取与该Context（Activity）绑定的提示框
     * @param context Activity
     * @return ZProgressHUD
     */
    public static ZProgressHUD getInstance(Context context) {
        // Each call creates a new dialog; nothing is shared between calls.
        return new ZProgressHUD(context);
    }

    private ZProgressHUD(Context context) {
        super(context);
        // Has to precede setContentView below; it removes the title area.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the rounded panel visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);

        float density = context.getResources().getDisplayMetrics().density;
        // 20 dp rounded to pixels: at density 2, 20 * 2 + 0.5 = 40.5 gives 40 px, and the text
        // gets half of that, 20 px, above it.
        int padding = (int) (20 * density + 0.5f);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // Alpha 0xcc is 204 of 255, about 80 percent opaque black.
        background.setColor(0xcc000000);
        background.setCornerRadius(8 * density);
        layout.setBackgroundDrawable(background);

        layout.addView(new ProgressBar(context));
        TextView message = new TextView(context);
        message.setText("加载中...");
        message.setTextColor(Color.WHITE);
        message.setPadding(0, padding / 2, 0, 0);
        layout.addView(message);
        setContentView(layout);
    }

    /** 关闭提示框：非主线程时转到主线程执行，未显示时不做任何事 */
    @Override
    public void cancel() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Runs this same method again on the main thread, where it takes the branch below.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    cancel();
                }
            });
            return;
        }
        // The isShowing check makes cancel do nothing when the dialog was never shown or was
        // already closed, so every callback branch can call it.
        if (isShowing()) {
            super.cancel();
        }
    }
}
