/*
 * Encodes a bitmap as Base64 text of its PNG bytes, so an image can travel inside a text form
 * field.
 */
package com.telnovia.android.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具类
 */
public class BitmapUtil {

    /**
     * Bitmap 转 Base64 字符串（PNG，不换行）
     * @param bitmap 图片，为null时返回""
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect; the whole image is
        // written into the in-memory stream.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the result on one line with no newline characters.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
