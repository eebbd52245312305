package com.tapsdk.tapad;

public abstract class StringConcat {

    /**
     * 拼接两个字符串。
     *
     * @param a 第一个字符串
     * @param b 第二个字符串
     * @return 拼接结果
     */
    public static String concat(String a, String b) {
        // A null argument is written as the text "null" by Java string concatenation.
        return a + b;
    }
}
