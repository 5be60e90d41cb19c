package com.tencent.ysdk.module.user;

/**
 * The game's listener for login results, set with UserApi.setUserListener.
 */
public interface UserListener {
    /**
     * A login result: ret 0 on success; else ret 1 with a flag and a message that say why.
     */
    void OnLoginNotify(UserLoginRet ret);

    /**
     * A platform's app started the game with another account than the one logged in. That account
     * waits: UserApi.switchUser logs it in.
     */
    void OnWakeupNotify(UserLoginRet ret);
}
