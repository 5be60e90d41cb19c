/*
 * Acts as a singleton front for user login features: nearly every instance method looks up the
 * user module through ModuleManager and forwards the call to it. If the module is missing, the
 * method logs a message and falls back to a default (no action, false, null, an empty string,
 * ePlatform.None or a failure record). The module reference is cached after the first successful
 * lookup. A resumed flag set by onResume gates getLoginRecord(UserLoginRet). Static members keep a
 * shared queue of inner login listeners and send game role data through StatHelper.
 */
package com.tencent.ysdk.shell.module.user;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

@YSDKSupportVersion("1.0.0")
public class UserApi {
    public static final String LOG_TAG = "YSDK UserAPI";
    /**
     * Cached user module; it stays null until ModuleManager returns a module that implements
     * UserInterface, and the lookup repeats on each call until then.
     */
    private UserInterface userInterfaceImp;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    private static volatile UserApi instance;
    /**
     * Set only when onResume has been forwarded to the module; nothing shown clears it, onPause
     * included.
     */
    private boolean mIsResumed = false;
    /**
     * Shared by all callers through static methods; a concurrent queue, so listeners can be added
     * and iterated from different threads.
     */
    private static volatile ConcurrentLinkedQueue<UserInnerLoginListener> mInnerListener = new ConcurrentLinkedQueue<UserInnerLoginListener>();

    /**
     * 获取api单例对象
     */
    public static UserApi getInstance() {
        // The unsynchronized check skips the lock once the object exists; the second check inside
        // the lock stops two threads that both saw null from creating two objects.
        if (instance == null) {
            synchronized (UserApi.class) {
                if (instance == null) {
                    instance = new UserApi();
                }
            }
        }
        return instance;
    }

    private UserApi() {

    }

    /**
     * 登录接口
     *
     * @param platform 登录平台
     */
    public void login(ePlatform platform) {
        // As in the other forwarders, a missing user module is only logged and the call is dropped
        // without informing the caller.
        Logger.d("YSDK_DOCTOR", "login");
        UserInterface user = getOrLoadUserInterface();
        if (user != null) {
            user.login(platform);
        } else {
            Logger.e("YSDK_LOGIN_CORE", CommonUtils.getCommonNotifyMsg("login"));
        }
    }

    /**
     * 登出接口
     */
    public void logout() {
        UserInterface user = getOrLoadUserInterface();
        if (user != null) {
            user.logout();
        } else {
            Logger.e("YSDK_LOGIN_CORE", CommonUtils.getCommonNotifyMsg("logout"));
        }
    }

    /**
     * 异步通知登录结果
     *
     * @param ret 登录信息
     */
    public void notifyLoginAsync(UserLoginRet ret) {
        UserInterface user = getOrLoadUserInterface();
        if (user != null) {
            user.notifyLoginAsync(ret);
        } else {
            Logger.e("YSDK_LOGIN_CORE", CommonUtils.getCommonNotifyMsg("notifyLoginAsync"));
        }
    }

    /**
     * 得到平台核心类对象
     *
     * @param platform 登录平台
     * @return 渠道提供的核心类对象
     */
    public Object getPlatformObject(ePlatform platform) {
        UserInterface user = getOrLoadUserInterface();
        if (user != null) {
            return user.getPlatformObject(platform);
        } else {
            Logger.e(LOG_TAG, CommonUtils.getCommonNotifyMsg("getPlatformObject"));
        }
        // null is returned both when the module is missing and when the module itself returns
        // null.
        return null;
    }

    /**
     * 自动登录
     */
    public void autoLogin() {
        UserInterface user = getOrLoadUserInterface();
        if (user != null) {
            user.autoLogin();
        } else {
            Logger.e(LOG_TAG, CommonUtils.getCommonNotifyMsg("autoLogin"));
        }
    }

    /**
     * 本地缓存登录
     */
    public void localLogin() {
        UserInterface user = getOrLoadUserInterface();
        if (user != null) {
            user.localLogin();
        } else {
            Logger.e(LOG_TAG, CommonUtils.getCommonNotifyMsg("localLogin"));
        }
    }

    /**
     * 切换帐号
     */
    public boolean switchUser(boolean allowTip) {
        UserInterface user = getOrLoadUserInterface();
        if (user != null) {
            // Also false when the module is unavailable, so callers cannot tell that case apart
            // from a refused switch.
            return user.switchUser(allowTip);
        }
        Logger.e(LOG_TAG, CommonUtils.getCommonNotifyMsg("switchUser"));
        return false;
    }

    /**
     * 获取上次登录结果
     */
    public UserLoginRet getLoginRecord() {
        UserInterface user = getOrLoadUserInterface();
        UserLoginRet ret = null;
        if (user != null) {
            ret = user.getLoginRecord();
        } else {
            Logger.e(LOG_TAG, CommonUtils.getCommonNotifyMsg("getLoginRecord"));

            // Without the module, a fresh record with ret 1 is returned rather than null, so
            // callers such as StatHelper can read its fields directly.
            ret = new UserLoginRet();
            ret.ret = 1;
        }
        return ret;
    }

    public int getLoginRecord(UserLoginRet ret) {

        // The module is consulted only after onResume succeeded; ret must be non-null, and both
        // failure paths leave platform None, ret 1 and flag 3100.
        if (mIsResumed) {
            UserInterface user = getOrLoadUserInterface();
            if (user != null) {
                // copy fills the caller's object from the module's record, so the returned
                // platform reflects that record.
                ret.copy(user.getLoginRecord());
            } else {
                Logger.e(LOG_TAG, CommonUtils.getCommonNotifyMsg("getLoginRecord"));
                ret.platform = ePlatform.None.val();
                ret.ret = 1;
                ret.flag = 3100;
            }
        } else {
            Logger.e(LOG_TAG, "YSDKApi.onResume hava not beed called");
            ret.ret = 1;
            ret.flag = 3100;
            ret.platform = ePlatform.None.val();
            // Only the not-resumed path sets msg; the missing-module path leaves msg as it was.
            ret.msg = "YSDKApi.onResume hava not beed called";
        }

        return ret.platform;
    }

    /**
     * 设置登录监听器
     */
    public void setUserListener(UserListener listener) {
        Logger.d("YSDK_DOCTOR", "setUserListener");
        UserInterface user = getOrLoadUserInterface();
        if (user != null) {
            user.setUserListener(listener);
        } else {
            Logger.e(LOG_TAG, CommonUtils.getCommonNotifyMsg("setUserListener"));
        }
    }

    /**
     * 处理平台回调的数据
     *
     * @param intent 回调的intent
     */
    public void handleIntent(Intent intent) {
        UserInterface user = getOrLoadUserInterface();
        if (user != null) {
            user.handleIntent(intent);
        } else {
            Logger.e(LOG_TAG, CommonUtils.getCommonNotifyMsg("handleIntent"));
        }
    }

    /**
     * 获取注册channelId
     *
     * @return 渠道提供的channelId
     */
    public String getRegisterChannelId() {
        UserInterface user = getOrLoadUserInterface();
        // An empty string is the default when the module is unavailable.
        String channelId = "";
        if (user != null) {
            channelId = user.getRegisterChannelId();
        } else {
            Logger.e(LOG_TAG, CommonUtils.getCommonNotifyMsg("getRegisterChannelId"));
        }
        return channelId;
    }

    /**
     * 通知YSDK 游戏Activity已进入前台显示，通常写在游戏Activity的onResume里
     *
     * @param activity 游戏Activity
     */
    public void onResume(Activity activity) {
        UserInterface user = getOrLoadUserInterface();
        if (user != null) {
            // The flag is set after forwarding, so if the module's onResume throws,
            // getLoginRecord(UserLoginRet) keeps reporting failure.
            user.onResume(activity);
            mIsResumed = true;
        } else {
            Logger.e(LOG_TAG, CommonUtils.getCommonNotifyMsg("onResume"));
        }

    }

    /**
     * 通知YSDK 游戏Activity已退出前台显示，通常写在游戏Activity的onPause里
     *
     * @param activity 游戏Activity
     */
    public void onPause(Activity activity) {
        UserInterface user = getOrLoadUserInterface();
        if (user != null) {
            user.onPause(activity);
        } else {
            Logger.e(LOG_TAG, CommonUtils.getCommonNotifyMsg("onPause"));
        }

    }


    /**
     * 获取平台调用该接口反馈的Intent
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UserInterface user = getOrLoadUserInterface();
        if (user != null) {
            user.onActivityResult(requestCode, resultCode, data);
        } else {
            Logger.e(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("onActivityResult"));
        }
    }

    /**
     * 查询登录帐号信息
     *
     * @param platform 指定用于查询的帐号
     * @param listener 查询结果回调
     */
    public void queryUserInfo(ePlatform platform, UserRelationListener listener) {
        UserInterface user = getOrLoadUserInterface();
        if (user != null) {
            user.queryUserInfo(platform, listener);
        } else {
            Logger.e(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("queryUserInfo"));
        }

    }

    /**
     * 获取当前已登录的平台
     *
     * @return 当前登录的平台，用户模块不可用时返回None
     */
    public ePlatform getLoginPlatform() {
        UserInterface user = getOrLoadUserInterface();
        // None is returned when the module is unavailable; unlike the other fallbacks, this path
        // logs at debug level.
        ePlatform platform = ePlatform.None;
        if (user != null) {
            platform = user.getLoginPlatform();
        } else {
            Logger.d(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("getLoginPlatform"));
        }

        return platform;
    }

    /**
     * 获取游戏启动时登录渠道
     */
    public ePlatform getStartPlatform() {
        UserInterface user = getOrLoadUserInterface();
        ePlatform platform = ePlatform.None;
        if (user != null) {
            platform = user.getStartPlatform();
        } else {
            Logger.e(" YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("getStartPlatform"));
        }
        return platform;
    }

    /**
     * 提供给外部登录成功回调通知监听，重复添加的监听会被忽略
     */
    public static boolean setUserInnerLoginListener(UserInnerLoginListener innerListener){
        // Rejects null listeners and duplicates; contains compares by equals, so two equal
        // listeners count as one.
        if(innerListener ==null|| mInnerListener ==null){
            Logger.w(LOG_TAG,"mInnerListener or innerListener is null");
            return false;
        }
        if( mInnerListener.contains(innerListener)){
            Logger.w(LOG_TAG,"add innerListener again");
            return false;
        }
        Logger.w(LOG_TAG,"add innerListener");
        mInnerListener.add(innerListener);
        return true;

    }

    /**
     * 返回监听列表
     */
    public static ConcurrentLinkedQueue<UserInnerLoginListener> getInnerLoginListener() {
        // Returns the live queue, not a copy, so callers see the shared listeners and can change
        // them.
        return mInnerListener;
    }

    /**
     * 上报游戏角色信息
     */
    public static void reportGameRoleInfo(String zoneId, String zoneName, String roleId,
                                          String roleName, long roleCTime, long roleLevel,
                                          long roleLevelMTime, HashMap<String,String> extraData){
        try
        {
            // The long values become decimal strings, e.g. roleLevel 30 becomes "30"; extraData is
            // merged last, so its keys override role fields of the same name.
            HashMap<String,String> params = new HashMap<String,String>();
            params.put("zoneId",zoneId);
            params.put("zoneName",zoneName);
            params.put("roleId",roleId);
            params.put("roleName",roleName);
            params.put("roleCTime",String.valueOf(roleCTime));
            params.put("roleLevel",String.valueOf(roleLevel));
            params.put("roleLevelMTime",String.valueOf(roleLevelMTime));
            if(extraData != null){
                params.putAll(extraData);
            }
            // Sent realtime with retCode 0 and a start time of now, using the current login record
            // for platform and openId.
            StatHelper.reportApiEventWithDeviceInfo("YSDK_User_Role_Info", 0, "user role info", params, System.currentTimeMillis(), true);
        }catch (Exception ex){
            // Any exception while building or sending is reported as a stat error with a new map
            // instead of reaching the game.
            StatHelper.reportStatError(null, ex);

        }
    }

    /**
     * Returns the cached module, or else asks ModuleManager for the module named user; a missing
     * manager, a missing module or a module of another type leaves the cache null, so null is
     * returned.
     */
    private UserInterface getOrLoadUserInterface() {
        if (userInterfaceImp != null) {
            return userInterfaceImp;
        }
        ModuleManager manager = ModuleManager.getInstance();
        if (manager != null) {
            Module module = manager.getModuleByName("user");
            if (module instanceof UserInterface) {
                userInterfaceImp = (UserInterface) module;
            }
        }
        return userInterfaceImp;
    }
}
