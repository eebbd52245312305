package com.tapsdk.tapad;

public abstract class StringBuilderConcat {

    /**
     * 使用 StringBuilder 拼接两个字符串。
     *
     * @param a 第一个字符串
     * @param b 第二个字符串
     * @return 拼接结果
     */
    public static String concat(String a, String b) {
        // A null a throws NullPointerException. A null b is appended as "null".
        return new StringBuilder(a).append(b).toString();
    }
}
