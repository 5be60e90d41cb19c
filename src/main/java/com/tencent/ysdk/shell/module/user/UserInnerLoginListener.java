package com.tencent.ysdk.shell.module.user;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * Hears every successful login; added with UserApi.setUserInnerLoginListener.
 */
public interface UserInnerLoginListener {
    void onLoginSuccess(UserLoginRet ret);
}
