package com.tencent.ysdk.module.user;

/**
 * Answers UserApi.queryUserInfo.
 */
public interface UserRelationListener {
    /**
     * The logged-in user's information (ret 0), or ret 1 when the platform is not logged in.
     */
    void OnRelationNotify(UserLoginRet ret);
}
