package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.stat.StatApi;
import com.tencent.ysdk.shell.module.user.UserModule;

public class YSDKApi {
    /**
     * The SDK's start, made once with the game's Activity: keeps the application context, loads
     * the settings, registers the modules and starts the stat module.
     */
    public static void init(Activity activity) {
        Config.init(activity.getApplicationContext());
        ModuleManager.init(activity);
        StatApi.getInstance().init(activity.getApplicationContext());
    }

    /**
     * Whether the platform's app is installed on the device; a guest needs none.
     */
    public static boolean isPlatformInstalled(ePlatform platform) {
        if (platform == ePlatform.Guest) {
            return true;
        }
        String appPackage = UserModule.getAppPackage(platform);
        if (appPackage == null) {
            return false;
        }
        try {
            Config.getContext().getPackageManager().getPackageInfo(appPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
