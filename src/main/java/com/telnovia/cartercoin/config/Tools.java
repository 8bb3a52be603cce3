/*
 * Builds random two-digit strings from one shared Random.
 */
package com.telnovia.cartercoin.config;

import java.util.Random;

/**
 * 工具类
 */
public class Tools {

    private static final Random random = new Random();

    /**
     * [min, max]之间的随机数（两位，不足补0），用作支付金额的小数部分以区分每笔转账
     */
    public static String getRandomCount(int max, int min) {
        // For max 99 and min 10 the result is "10" to "99"; min 0 can give "05"; max below min
        // makes nextInt throw.
        return String.format("%02d", random.nextInt(max - min + 1) + min);
    }
}
