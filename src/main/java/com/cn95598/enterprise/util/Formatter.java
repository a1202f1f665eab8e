/*
 * Formats numbers with fixed decimals; for example float2StrDecimal2(3.14159f) gives "3.14" in the
 * default locale.
 */
package com.cn95598.enterprise.util;

public class Formatter {

    /**
     * 格式化保留小数点后2位
     */
    public static String float2StrDecimal2(float value) {
        return String.format("%#.2f", value);
    }

    /**
     * 格式化保留小数点后1位
     */
    public static String float2StrDecimal1(float value) {
        return String.format("%#.1f", value);

    }

    public static String DoubleToStr_2(double value) {
        return String.format("%#.2f", value);
    }
}
