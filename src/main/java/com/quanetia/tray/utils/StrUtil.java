/*
 * Small null-tolerant string helpers.
 */
package com.quanetia.tray.utils;

/**
 * 字符串工具
 */
public class StrUtil {

    public static String toUpperCase(String str) {
        // Null maps to empty text.
        return str == null ? "" : str.toUpperCase();
    }

    /**
     * a,b 转成 'a','b'
     */
    public static String withSingleQuote(String str) {
        return SQLUtil.withSingleQuote(str, false);
    }

    public static String removeLastChar(String str) {
        // For example a,b, becomes a,b; null and empty text come back unchanged.
        return str == null || str.isEmpty() ? str : str.substring(0, str.length() - 1);
    }
}
