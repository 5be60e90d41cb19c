package com.tencent.ysdk.shell.module.stat;

import android.content.Context;

import com.tencent.ydkbeacon.event.open.BeaconEvent;
import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ydkbeacon.event.open.EventType;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The stat module: reports events to the beacon library under the app key of the settings
 * (YSDK_BEACON_APP_KEY).
 */
public class StatApi {
    public static final String KEY_BEACON_APP_KEY = "YSDK_BEACON_APP_KEY";
    private static final String LOG_TAG = "YSDK StatApi";
    private static final StatApi instance = new StatApi();
    private volatile boolean mStarted = false;

    public static StatApi getInstance() {
        return instance;
    }

    /**
     * Started by the SDK's start: the beacon library gets the app key of the settings as its
     * default.
     */
    public void init(Context context) {
        BeaconReport.getInstance().start(context, Config.readConfig(KEY_BEACON_APP_KEY, ""));
        mStarted = true;
    }

    /**
     * The device id without its dashes.
     */
    public static String getQImei() {
        return DeviceUtils.getQImei36().replace("-", "");
    }

    /**
     * Reports one event; params get the elapsed time. Returns false when the event could not be
     * reported: the module is not started, the settings give no app key, or the beacon refused it.
     */
    public boolean reportEvent(String eventCode, boolean isSucceed, long elapse, long size,
            Map<String, String> params, Map<String, String> eventParams, boolean realTime) {
        String appKey = Config.readConfig(KEY_BEACON_APP_KEY, "");
        if (!mStarted || YSDKTextUtils.ckIsEmpty(appKey)) {
            Logger.w(LOG_TAG, eventCode + " not reported: the stat module is not started or has no app key");
            return false;
        }
        Map<String, String> allParams = params == null ? new HashMap<String, String>()
                : new HashMap<String, String>(params);
        allParams.put("elapse", String.valueOf(elapse));
        BeaconEvent event = BeaconEvent.builder()
                .withAppKey(appKey)
                .withCode(eventCode)
                .withIsSucceed(isSucceed)
                .withType(realTime ? EventType.REALTIME : EventType.NORMAL)
                .withParams(allParams)
                .build();
        return BeaconReport.getInstance().report(event);
    }
}
