package com.telnovia.cartercoin.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 数字滚动的TextView。
 * playNumber counts the text from one value to another in frames on the UI thread. Each frame is
 * formatted with the DecimalFormat pattern and '.' as the decimal point, so the text always reads
 * back with Double.parseDouble; the last frame is the target itself.
 */
public class RunningTextView extends TextView {

    /** 帧数与每帧间隔（毫秒） */
    private static final int FRAMES = 20;
    /**
     * 20 frames 40 ms apart make one run last about 800 ms.
     */
    private static final long FRAME_TIME = 40;

    private DecimalFormat mFormat = newFormat("0.00");
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mRunning;

    public RunningTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** @param pattern DecimalFormat格式，如"0.0000" */
    public void setFormat(String pattern) {
        mFormat = newFormat(pattern);
    }

    /**
     * 从from滚动到target
     */
    public void playNumber(final double target, final double from) {
        // 新的滚动替换还在进行的滚动
        if (mRunning != null) {
            // Without this, the old and new runs would keep writing alternate frames.
            mHandler.removeCallbacks(mRunning);
        }
        mRunning = new Runnable() {
            private int frame = 0;

            @Override
            public void run() {
                frame++;
                // Example: from 0 to 100 gives 5.00, 10.00 and so on; frame 20 sets the target
                // itself, so float error never shows.
                double value = frame >= FRAMES ? target : from + (target - from) * frame / FRAMES;
                setText(mFormat.format(value));
                if (frame < FRAMES) {
                    mHandler.postDelayed(this, FRAME_TIME);
                } else {
                    mRunning = null;
                }
            }
        };
        // Even the first frame is posted, so the text always changes on the main thread.
        mHandler.post(mRunning);
    }

    private static DecimalFormat newFormat(String pattern) {
        // Locale.US fixes '.' as the decimal point whatever the device locale, so
        // Double.parseDouble can read the text back.
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
    }
}
