package com.tencent.ysdk.shell.libware.util;

public class YSDKTextUtils {
    /**
     * True for null and for the empty string.
     */
    public static boolean ckIsEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
