package com.torlavio.sdk;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.torlavio.sdk.ysdk.ILoginResultListener;

/**
 * The channel adapter: starts the SDK, signs in through its user module and hands every login
 * result to MARSDK.
 */
public class YSDK {
    private static final YSDK instance = new YSDK();
    private ILoginResultListener loginResultListener;

    public static YSDK getInstance() {
        return instance;
    }

    /**
     * The game's start of the SDK, made once with its Activity.
     */
    public void init(Activity activity) {
        YSDKApi.init(activity);
        UserApi.getInstance().setUserListener(new UserListener() {
            @Override
            public void OnLoginNotify(UserLoginRet ret) {
                if (ret.ret == 0) {
                    MARSDK.getInstance().onResult(MARSDK.CODE_LOGIN_SUCCESS, "login success");
                } else {
                    MARSDK.getInstance().onResult(MARSDK.CODE_LOGIN_FAIL, ret.msg);
                }
                if (loginResultListener != null) {
                    loginResultListener.onLoginResult();
                }
            }

            @Override
            public void OnWakeupNotify(UserLoginRet ret) {
                // The logged-in account stays; the game may call UserApi.switchUser for the waiting one.
                Log.d("MARSDK", "another account waits: " + ret.open_id);
            }
        });
    }

    public boolean isSupportGuestLogin() {
        return Boolean.parseBoolean(Config.readConfig("MAR_GUEST_LOGIN", "false"));
    }

    public boolean isCustomLogin() {
        return Boolean.parseBoolean(Config.readConfig("MAR_CUSTOM_LOGIN", "false"));
    }

    /**
     * 1: QQ, 2: WeChat, 3: guest.
     */
    public void login(int type) {
        ePlatform platform = type == 1 ? ePlatform.QQ : type == 2 ? ePlatform.WX : type == 3 ? ePlatform.Guest
                : ePlatform.None;
        UserApi.getInstance().login(platform);
    }

    public void setLoginResultListener(ILoginResultListener listener) {
        this.loginResultListener = listener;
    }

    /**
     * A short message to the player.
     */
    public static void showTip(String msg) {
        Toast.makeText(Config.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
