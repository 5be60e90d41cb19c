package com.tencent.ysdk.shell.framework.config;

import android.content.Context;

import com.tencent.ysdk.shell.libware.file.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings, read from the file ysdkconf.ini in the game's assets (key=value lines), and
 * the application context that the SDK's start hands in.
 */
public class Config {
    public static final String CONFIG_FILE = "ysdkconf.ini";
    static final Properties sConfig = new Properties();
    private static Context sContext;

    /**
     * Keeps the application context and loads the settings file again; called by each start of the
     * SDK.
     */
    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext();
        sConfig.clear();
        try (InputStream in = sContext.getAssets().open(CONFIG_FILE)) {
            sConfig.load(in);
        } catch (IOException e) {
            Logger.e("YSDK Config", "cannot read " + CONFIG_FILE + ": " + e.getMessage());
        }
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * The value of key with surrounding blanks removed; defaultValue when the key is missing.
     */
    public static String readConfig(String key, String defaultValue) {
        String value = sConfig.getProperty(key);
        return value == null ? defaultValue : value.trim();
    }
}
