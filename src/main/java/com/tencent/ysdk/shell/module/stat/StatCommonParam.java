/*
 * Fills a caller's map with the parameters of a reported event, one group per method: result,
 * account, device, app, sequence, event, locale, loaded modules and exception time. Each method
 * writes fixed keys with put, so calling one twice on the same map overwrites its earlier values.
 * Settings come from Config and the device id from DeviceUtils, both of which need the SDK's start
 * first.
 */
package com.tencent.ysdk.shell.module.stat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.ModuleManager;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The common parameters that every reported event carries.
 */
public class StatCommonParam {
    /**
     * Shared by all threads of the process; incrementAndGet gives each call its own number,
     * starting at 1.
     */
    private static final AtomicLong sSequence = new AtomicLong();

    public static void addBizId(Map<String, String> params) {
        // An empty string when the settings have no YSDK_BIZ_ID.
        params.put("bizId", Config.readConfig("YSDK_BIZ_ID", ""));
    }

    public static void addNormalParam(int retCode, String retMessage, int platform, String openId,
            Map<String, String> params) {
        // ret and platform are written as decimal strings; msg and openid go in as given.
        params.put("ret", String.valueOf(retCode));
        params.put("msg", retMessage);
        params.put("platform", String.valueOf(platform));
        params.put("openid", openId);
    }

    public static void addUserLogParams(Map<String, String> params, String openId, int platform) {
        // An unknown platform value maps to None through getEnum, e.g. 7 gives accountType None.
        params.put("accountType", ePlatform.getEnum(platform).name());
        // True for any non-empty open id; null or "" gives false.
        params.put("isLogin", String.valueOf(!YSDKTextUtils.ckIsEmpty(openId)));
    }

    public static void addDeviceLogParams(Map<String, String> params) {
        params.put("model", Build.MODEL);
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("qimei36", DeviceUtils.getQImei36());
    }

    /**
     * Throws when the package manager cannot find the app's own package, leaving packageName put
     * but no appVersion.
     */
    public static void addAppLogParams(Map<String, String> params) throws PackageManager.NameNotFoundException {
        Context context = Config.getContext();
        params.put("packageName", context.getPackageName());
        params.put("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
    }

    /**
     * A number that grows by one with each event of the process.
     */
    public static void addSequenceLogParams(Map<String, String> params) {
        params.put("seq", String.valueOf(sSequence.incrementAndGet()));
    }

    public static void addEventLogParams(Map<String, String> params, String eventCode, long eventStartTime,
            int retCode, String retMessage, int platform, Map<String, String> eventParams) {
        params.put("eventName", eventCode);
        params.put("eventStartTime", String.valueOf(eventStartTime));
        // Only retCode 0 counts as success; any other value, e.g. 1, gives fail.
        params.put("eventResult", retCode == 0 ? "success" : "fail");
    }

    public static void addLocationLogParams(Map<String, String> params) {
        params.put("locale", Locale.getDefault().toString());
        params.put("timeZone", TimeZone.getDefault().getID());
    }

    /**
     * The modules that are loaded, joined by commas; empty before the SDK's start.
     */
    public static void addPluginParams(Map<String, String> params) {
        ModuleManager manager = ModuleManager.getInstance();
        // Names keep their order of registration from ModuleManager's LinkedHashMap, e.g. just
        // user with the one module.
        params.put("plugins", manager == null ? "" : String.join(",", manager.getModuleNames()));
    }

    public static void addExceptionParam(Map<String, String> params) {
        // Milliseconds since the epoch at the moment of this call, with the calling thread's name.
        params.put("exceptionTime", String.valueOf(System.currentTimeMillis()));
        params.put("exceptionThread", Thread.currentThread().getName());
    }
}
