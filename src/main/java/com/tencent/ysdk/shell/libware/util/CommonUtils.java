package com.tencent.ysdk.shell.libware.util;

public class CommonUtils {
    /**
     * The message logged when an API method is called and its module is not there.
     */
    public static String getCommonNotifyMsg(String method) {
        return method + " failed: the module is not loaded, call YSDK's init first";
    }
}
