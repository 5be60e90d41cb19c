package com.torlavio.sdk.ysdk;

/**
 * Hears that a login result, success or failure, has come.
 */
public interface ILoginResultListener {
    void onLoginResult();
}
