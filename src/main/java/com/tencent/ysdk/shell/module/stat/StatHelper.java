/*
 * Builds and sends statistics events to the beacon reporting channel. The public report methods
 * other than reportStatError converge on reportBeaconData, which merges sandbox identifiers,
 * caller parameters and the StatCommonParam fields into one map and hands it to StatApi. When
 * StatApi reports failure, a fail marker event and a copy of the event are sent straight through
 * BeaconReport. The game duration path keeps its start time in a static field, samples successful
 * events and reaches the same pipeline through reportApiEventWithDeviceInfo.
 */
package com.tencent.ysdk.shell.module.stat;

import android.util.Log;

import com.tencent.ydkbeacon.event.open.BeaconEvent;
import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ydkbeacon.event.open.EventType;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.sandbox.SandboxConfig;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报beacon统计数据
 */
public class StatHelper {
    /**
     * Parameter key for the wall-clock milliseconds at which a game duration event was built.
     */
    private static final String LOG_PARAM_LOCALTIME = "localTime";
    /**
     * Event codes passed as eventCode; when a code is resent through the fallback channel in
     * reportBeaconData, every YSDK_ and ysdk in it is removed.
     */
    public static final String EVENT_ICON = "YSDK_Icon";
    public static final String EVENT_LAUNCHER_LOGIN = "YSDK_User_Login_LauncherLogin";
    public static final String EVENT_LOCAL_LOGIN = "YSDK_User_Login_LocalLogin";
    public static final String EVENT_TIMER_LOGIN = "YSDK_User_Login_TimerLogin";
    public static final String EVENT_FIRST_LOGIN = "YSDK_User_Login_FirstLogin";
    public static final String EVENT_FIRST_SCAN_LOGIN = "YSDK_User_Login_FirstScanLogin";
    public static final String EVENT_SDK_INIT = "YSDK_System_Init";
    public static final String EVENT_SDK_FIX = "YSDK_System_Fix";
    public static final String EVENT_USER_INFO = "YSDK_User_UserInfo";
    public static final String EVENT_USER_GAME_DURATION = "YSDK_Game_GameTime";
    public static final String EVENT_IMMERSIVE_ICON = "YSDK_ImmersiveIcon";
    public static final String EVENT_MSG_BOX = "YSDK_MsgBox";
    public static final String EVENT_PUSH = "YSDK_PUSH";
    public static final String EVENT_CLOUD = "YSDK_CLOUD";
    public static final String EVENT_MSG_PUSH_RESPONSE = "YSDK_MSG_PUSH_RESPONSE";
    public static final String EVENT_SANDBOX_LAUNCH = "YSDK_SANDBOX_LAUNCH";
    public static final String EVENT_SANDBOX_LOCAL_INSTALL = "YSDK_Sandbox_local_install";
    /**
     * This code ends in a space, which stays in the value that is reported.
     */
    public static final String EVENT_FILE_MONITOR_INFO = "YSDK_FILE_MONITOR_INFO ";
    public static final String EVENT_MSGBOX_REQUEST = "YSDK_MsgBox_Request";
    public static final String EVENT_MSGBOX_REQUEST_RECEIVE = "YSDK_MsgBox_Request_Receive";
    public static final String EVENT_H5_SHARE_URL = "YSDK_H5_SHARE_URL";
    public static final String EVENT_PAY_RECHARGE = "YSDK_Pay_ReCharge";
    public static final String EVENT_PAY_BUYGOODS = "YSDK_Pay_BuyGoods";
    public static final String EVENT_AD = "YSDK_AD";
    public static final String EVENT_PAY_Notify = "YSDK_Pay_Notify";
    public static final String EVENT_PAY_DISABLE = "YSDK_Pay_Disable";
    /**
     * 游戏OnCreate
     */
    public static final int GameEventOnCreate = 1;

    /**
     * 游戏OnRestart
     */
    public static final int GameEventOnRestart = 2;

    /**
     * 游戏OnStop
     */
    public static final int GameEventOnStop = 3;

    /**
     * 游戏OnDestory
     */
    public static final int GameEventOnDestroy = 4;

    /**
     * 定时器上报
     */
    public static final int GameEventTimer = 5;

    /**
     * Millisecond timestamp of the last GameEventOnCreate or GameEventOnRestart, shared by all
     * callers of reportGameDurationEvent; it is 0 until one of those has been reported.
     */
    private static long sGameStartTime = 0L;

    /**
     * 调用api接口的随机上报事件
     *
     * @param eventCode         事件名称
     * @param retCode           事件返回flag
     * @param retMessage        事件返回msg
     * @param platform          帐号平台
     * @param openId            用户的openid
     * @param realTime          是否实时上报
     * @param reportFrequencies 上报频率
     */
    @Deprecated
    private static void randomReportApiEvent(String eventCode, int retCode, String retMessage, int platform,
            String openId, Map<String, String> eventParams, long eventStartTime,
            boolean realTime, int reportFrequencies) {
        // Only successful calls (retCode 0) are sampled; a failed call always falls through to the
        // report below.
        boolean eventFlag = retCode == 0;
        // A positive integer in YSDK_STAT_REPORT_FREQUENCE replaces the caller's frequency; an
        // empty, non-numeric, zero or negative value keeps it, e.g. "20" turns a passed 10 into
        // 20.
        String configFrequency = Config.readConfig("YSDK_STAT_REPORT_FREQUENCE", "");
        if (eventFlag) {
            int parsedFrequency = 0;
            if (!YSDKTextUtils.ckIsEmpty(configFrequency)) {
                try {
                    parsedFrequency = Integer.parseInt(configFrequency);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            if (parsedFrequency > 0) {
                reportFrequencies = parsedFrequency;
            }
            // The event is dropped unless the random number reaches reportFrequencies, so how
            // often a success gets sent depends on the range getRandNumByLimit returns for these
            // bounds.
            int randomNum = com.tencent.ysdk.shell.libware.util.Math.getRandNumByLimit(0, reportFrequencies);
            if (randomNum < reportFrequencies) {
                Logger.d("YSDK SModule", eventCode + " st skiped ,randomNum is:" + randomNum);
                return;
            }
        }

        // Uses the overload that takes platform and openId, so the caller's values are reported
        // instead of the current login record.
        reportApiEventWithDeviceInfo(eventCode, retCode, retMessage, platform, openId, eventParams, eventStartTime,
                realTime);
    }

    public static void reportPageData(String eventCode, int retCode, String retMessage, Map<String, String> eventParams,
            long eventStartTime, boolean realTime, StatConstants.PageType pageType, String pageId,
            String pvId, StatConstants.EventType eventType,
            String eventTarget) {
        // pageType must not be null because its val() is read unconditionally; eventTarget is
        // stored only when eventType is given.
        Map<String, String> commonParam = new HashMap<String, String>();
        commonParam.put("page_id", pageId);
        commonParam.put("page_type", pageType.val());
        commonParam.put("pv_id", pvId);
        if (eventType != null) {
            commonParam.put("event_type", eventType.val());
            commonParam.put("event_target", eventTarget);
        }
        // Platform and openId come from UserApi's login record, which is a fresh record with ret 1
        // when the user module is not loaded.
        UserLoginRet lastRet = UserApi.getInstance().getLoginRecord();
        reportBeaconData(eventCode, retCode, retMessage, lastRet.platform, lastRet.open_id, commonParam, eventParams,
                eventStartTime, realTime);
    }

    public static void reportEventData(String eventCode, int retCode, String retMessage, Map<String, String> eventParams,
            long eventStartTime, boolean realTime, StatConstants.EventType eventType,
            String eventTarget) {
        UserLoginRet lastRet = UserApi.getInstance().getLoginRecord();
        Map<String, String> commonParam = new HashMap<String, String>();
        if (eventType != null) {
            commonParam.put("event_type", eventType.val());
            commonParam.put("event_target", eventTarget);
        }
        reportBeaconData(eventCode, retCode, retMessage, lastRet.platform, lastRet.open_id, commonParam, eventParams,
                eventStartTime, realTime);
    }


    /**
     * Same as the overload above but reports the caller's platform and openId instead of reading
     * UserApi's login record.
     */
    public static void reportEventData(String eventCode, int retCode, String retMessage, int platform, String openId,
            Map<String, String> eventParams, long eventStartTime,
            boolean realTime, StatConstants.EventType eventType,
            String eventTarget) {
        Map<String, String> commonParam = new HashMap<String, String>();
        if (eventType != null) {
            commonParam.put("event_type", eventType.val());
            commonParam.put("event_target", eventTarget);
        }
        reportBeaconData(eventCode, retCode, retMessage, platform, openId, commonParam, eventParams, eventStartTime,
                realTime);
    }

    private static void reportBeaconData(String eventCode, int retCode, String retMessage, int platform, String openId,
            Map<String, String> commonParam, Map<String, String> eventParams,
            long eventStartTime, boolean realTime) {
        // retCode 0 alone marks success; elapsed time is now minus start, e.g. start 1000 and now
        // 1250 give 250 ms, while a start of 0 or less sends -1.
        boolean eventFlag = retCode == 0;
        long eventElapseTime = eventStartTime > 0 ? (System.currentTimeMillis() - eventStartTime) : -1;

        // The map is filled in place, so a map passed in by a caller is modified.
        if (null == commonParam) {
            commonParam = new HashMap<String, String>();
        }

        // In a sandbox environment both device identifiers and runEnv=sandbox are added first, so
        // caller parameters with the same keys replace them.
        if (SandboxConfig.isSandboxEnv()) {
            commonParam.put("qimei", StatApi.getQImei());
            commonParam.put("qimei36", DeviceUtils.getQImei36());
            commonParam.put("runEnv", "sandbox");
        }

        if (eventParams != null) {
            commonParam.putAll(eventParams);
        }

        //设置通用参数
        try {
            // The helpers run in this order on one map, each after the caller's parameters; if one
            // throws, the rest are skipped and the event is still sent with whatever was
            // collected.
            StatCommonParam.addBizId(commonParam);
            StatCommonParam.addNormalParam(retCode, retMessage, platform, openId, commonParam);
            StatCommonParam.addUserLogParams(commonParam, openId, platform);
            StatCommonParam.addDeviceLogParams(commonParam);
            StatCommonParam.addAppLogParams(commonParam);
            StatCommonParam.addSequenceLogParams(commonParam);
            StatCommonParam.addEventLogParams(commonParam, eventCode, eventStartTime, retCode, retMessage, platform,
                        eventParams);
            StatCommonParam.addLocationLogParams(commonParam);
            StatCommonParam.addPluginParams(commonParam);
        } catch (Throwable throwable) {
            // failedEventName and, through reportStatError, the stack trace and exception fields
            // land in commonParam itself, so they also travel with the event sent below.
            commonParam.put("failedEventName", eventCode);
            reportStatError(commonParam, throwable);
        }

        // eventParams is passed again separately although it is already merged into commonParam.
        boolean reportResult = StatApi.getInstance().reportEvent(eventCode, eventFlag, eventElapseTime, -1L,
                commonParam, eventParams, realTime);
        //如果reportEvent接口返回错误，就上报一次YSDK_Report_Fail事件，并通过指定appKey的通道再上报一次
        if (!reportResult) {
            // The fail marker carries only the name of the failed event, so its size does not
            // depend on what commonParam holds.
            Map<String, String> commonParamsNew = new HashMap<String, String>();
            commonParamsNew.put("failedEventName", eventCode);
            BeaconEvent newEvent = BeaconEvent.builder()
                    .withIsSucceed(false)
                    .withCode("YSDK_Report_Fail")
                    .withType(EventType.REALTIME)
                    .withParams(commonParamsNew)
                    .build();
            // The copy goes out realtime under its own app key with the full parameter map; its
            // code drops every YSDK_ and ysdk substring, e.g. YSDK_Pay_Notify becomes Pay_Notify.
            BeaconEvent beaconEvent = BeaconEvent.builder()
                    .withIsSucceed(false)
                    .withAppKey("YOUR_BEACON_APP_KEY")
                    .withCode(eventCode.replace("YSDK_", "").replace("ysdk", ""))
                    .withType(EventType.REALTIME)
                    .withParams(commonParam)
                    .build();
            // Both events are handed to BeaconReport directly, bypassing StatApi whose report just
            // failed, and both are marked as not succeeded.
            BeaconReport.getInstance().report(newEvent);
            BeaconReport.getInstance().report(beaconEvent);
        }
    }

    /**
     * 上报统计SDK错误信息
     *
     * @param params
     * @param t
     */
    public static void reportStatError(Map<String, String> params, Throwable t) {
        // A null map is replaced; otherwise the caller's map gains failedEventMessage with the
        // full stack trace text.
        if (null == params) {
            params = new HashMap<String, String>();
        }
        params.put("failedEventMessage", Log.getStackTraceString(t));
        StatCommonParam.addExceptionParam(params);
        // Sent realtime as YSDK_Report_Error with success false and no separate event parameters;
        // its result is ignored, so an error here does not trigger the fallback path of
        // reportBeaconData.
        StatApi.getInstance().reportEvent("YSDK_Report_Error", false, -1, -1, params, null, true);
    }

    /**
     * 调用api接口事件数据上报.
     *
     * @param eventCode        事件名称 必填
     * @param retCode          事件返回flag 必填
     * @param retMessage       事件返回msg 必填
     * @param eventParams      事件参数
     * @param eventStartTime   事件开始时间 必填
     * @param realTime         是否实时上报 必填
     */
    public static void reportApiEventWithDeviceInfo(String eventCode, int retCode, String retMessage, Map<String, String> eventParams,
            long eventStartTime, boolean realTime) {
        UserLoginRet lastRet = UserApi.getInstance().getLoginRecord();
        // A null common map lets reportBeaconData create a fresh one.
        reportBeaconData(eventCode, retCode, retMessage, lastRet.platform, lastRet.open_id, null, eventParams, eventStartTime,
                realTime);
    }


    public static void reportApiEventWithDeviceInfo(String eventCode, int retCode, String retMessage, int platform, String openId,
                                Map<String, String> eventParams, long eventStartTime, boolean realTime) {
            reportBeaconData(eventCode, retCode, retMessage, platform, openId, null, eventParams, eventStartTime,
                    realTime);
    }

    public static void reportApiEventWithDeviceInfo(String eventCode, int retCode, String retMessage,
            Map<String, String> eventParams) {
        // The start time is taken right now, so the elapsed time sent is close to zero, and the
        // event is realtime.
        reportApiEventWithDeviceInfo(eventCode, retCode, retMessage, eventParams, System.currentTimeMillis(), true);
    }

    /**
     * 上报游戏事件-游戏启动/重启/销毁上报，间隔上报
     * @param gameEventType 事件类型 GameEventOnCreate = 1; GameEventOnRestart = 2;  GameEventOnStop = 3; GameEventOnDestroy = 4; GameEventTimer = 5;
     */
    @Deprecated
    public static void reportGameDurationEvent(int gameEventType) {
        long duration = 0;
        long localTime = System.currentTimeMillis();
        // Create and restart only reset the start time and leave duration at 0, so they never send
        // an event; stop, destroy and timer send whole seconds since that start.
        if (gameEventType == StatHelper.GameEventOnCreate || gameEventType == StatHelper.GameEventOnRestart) {
            sGameStartTime = localTime;
        } else {
            // Integer division truncates: a start at 10000 ms and a stop at 15500 ms give 5 s;
            // anything under 1000 ms gives 0.
            duration = (localTime - sGameStartTime) / 1000;
        }

        if (duration < 1) {// 小于1s不上报
            return;
        }
        Logger.d("YSDK_Game_Duration", "Game duration, duration " + duration);
        HashMap<String, String> commonParams = new HashMap<>();
        commonParams.put("gameType", String.valueOf(gameEventType));
        commonParams.put(LOG_PARAM_GAMETIME, String.valueOf(duration));
        commonParams.put(LOG_PARAM_LOCALTIME, String.valueOf(localTime));

        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        // Goes through the sampled path with a default frequency of 10 and a non-realtime send;
        // with retCode 0 this event is always subject to sampling.
        randomReportApiEvent(StatHelper.EVENT_USER_GAME_DURATION, 0, "", loginRet.platform, loginRet.open_id, commonParams,
                System.currentTimeMillis(), false, 10);
    }
    /**
     * Key for the duration in seconds; it is used above in reportGameDurationEvent, which is
     * allowed because a method body may refer to a static field declared later.
     */
    private static final String LOG_PARAM_GAMETIME = "gameTime";
}
