package com.tapsdk.tapad;

public abstract class StringConcatInt {

    /**
     * 将字符串与整型拼接。
     *
     * @param s 字符串
     * @param i 整型
     * @return 拼接结果
     */
    public static String concatInt(String s, int i) {
        // new StringBuilder(null) throws NullPointerException, so s must not be null.
        return new StringBuilder(s).append(i).toString();
    }
}
