/*
 * Lists the user module's operations: login, logout and the record kept on the device, the
 * listener, the waiting-account switch, and the Activity callbacks (onResume, onPause,
 * onActivityResult, handleIntent) that carry a platform's answer back in.
 */
package com.tencent.ysdk.shell.module.user;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;

/**
 * The user module's calls, which UserApi hands on.
 */
public interface UserInterface {
    void login(ePlatform platform);

    void logout();

    void notifyLoginAsync(UserLoginRet ret);

    Object getPlatformObject(ePlatform platform);

    void autoLogin();

    void localLogin();

    /**
     * Returns whether an account was waiting; false means nothing changed.
     */
    boolean switchUser(boolean allowTip);

    UserLoginRet getLoginRecord();

    void setUserListener(UserListener listener);

    void handleIntent(Intent intent);

    String getRegisterChannelId();

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void queryUserInfo(ePlatform platform, UserRelationListener listener);

    ePlatform getLoginPlatform();

    ePlatform getStartPlatform();
}
