package com.tencent.ysdk.shell.framework.config;

/**
 * Test helper: changes one setting after the SDK's start, as if the settings file said so.
 */
public class TestSettings {
    /**
     * A null value removes the key.
     */
    public static void set(String key, String value) {
        if (value == null) {
            Config.sConfig.remove(key);
        } else {
            Config.sConfig.setProperty(key, value);
        }
    }
}
