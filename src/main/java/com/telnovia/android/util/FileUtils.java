/*
 * Resolves names relative to one fixed directory on external storage, checks whether they exist,
 * creates directories there and reports whether that storage is mounted for writing.
 */
package com.telnovia.android.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * SD卡图片目录工具类
 */
public class FileUtils {

    /** 图片目录（以“/”结尾），文件名相对于此目录 */
    public static String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/CarterCoin/";

    /**
     * SDPATH下的文件或目录是否存在
     * @param fileName 相对SDPATH的名称，""表示SDPATH本身
     */
    public static boolean isFileExist(String fileName) {
        return new File(SDPATH + fileName).exists();
    }

    /**
     * 在SDPATH下创建目录（含上级目录）
     * @param dirName 相对SDPATH的名称，""表示SDPATH本身
     * @throws IOException 目录无法创建时
     */
    public static File createSDDir(String dirName) throws IOException {
        File dir = new File(SDPATH + dirName);
        // mkdirs returns false when the directory already exists, so the isDirectory check lets an
        // existing directory count as success; only a path that is still not a directory throws.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("无法创建目录: " + dir);
        }
        return dir;
    }

    /** SD卡是否已挂载可写 */
    public static boolean checkSDCard() {
        // Only the exact mounted state counts; read-only mounted storage reports a different state
        // and gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
