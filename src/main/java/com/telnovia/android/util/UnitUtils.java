/*
 * Converts density-independent pixels to physical pixels for the current display.
 */
package com.telnovia.android.util;

import android.content.Context;

/**
 * 尺寸单位转换
 */
public class UnitUtils {

    /** dp 转 px（四舍五入） */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 =
        // 5 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
