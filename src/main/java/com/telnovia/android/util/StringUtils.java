/*
 * Static string helpers: pad a two- or three-character string with tabs, turn literal backslash-n
 * pairs into newlines, and test for null or blank.
 */
package com.telnovia.android.util;

public class StringUtils {

    public static String splitSpace(String source) {
        StringBuilder mBuilder = new StringBuilder(source);
        int mLength = mBuilder.length();
        // In practice the loop body runs once: "ab" becomes a, two tabs, b; "abc" gets tabs at 1
        // and then 3, since the first tab shifts "c"; length 4 or more returns source unchanged;
        // length 0 or 1 skips the loop.
        for (int i = 1; i < mLength; i++)
            if (mBuilder.length() == 2) {
                mBuilder.insert(i, "\t\t");
            }
            else if (mBuilder.length() == 3) {
                mBuilder.insert(i, "\t");
                mBuilder.insert(i + 2, "\t");
                break;
            }
            else {
                return source;
            }
        return mBuilder.toString();
    }

    /**
     * 过滤json,将字面的"\\n"替换为换行
     * 
     * @param jsonStr
     *            json字符串
     * @return 替换后的字符串
     */
    public static String JsonFilter(String jsonStr) {
        // The pattern is a backslash followed by n, not a newline character.
        String jsonTemp = jsonStr.replace("\\n", "\n");
        return jsonTemp;
    }

    public static boolean isEmpty(String value) {
        // trim strips characters up to the space character, so "  " counts as empty.
        return null == value || value.length() == 0 || value.trim().length() == 0;
    }
}
