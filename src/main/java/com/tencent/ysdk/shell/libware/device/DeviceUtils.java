/*
 * Gives the device id: the first call on a device makes a random UUID and keeps it in the
 * ysdk_device preferences, and later calls read that same value back.
 */
package com.tencent.ysdk.shell.libware.device;

import android.content.SharedPreferences;

import com.tencent.ysdk.shell.framework.config.Config;

import java.util.UUID;

public class DeviceUtils {
    private static final String PREFS = "ysdk_device";
    private static final String KEY_QIMEI36 = "qimei36";

    /**
     * The device id: 36 characters, made once and kept on the device.
     */
    public static synchronized String getQImei36() {
        SharedPreferences prefs = Config.getContext().getSharedPreferences(PREFS, 0);
        String qimei36 = prefs.getString(KEY_QIMEI36, null);
        // Only a missing entry makes a new id, and the context comes from Config, so Config.init
        // must have run first.
        if (qimei36 == null) {
            qimei36 = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_QIMEI36, qimei36).apply();
        }
        return qimei36;
    }
}
