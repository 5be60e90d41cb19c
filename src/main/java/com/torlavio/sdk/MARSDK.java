/*
 * Passes result codes to the game's single listener, held in a process-wide singleton; code 4
 * marks a login success and 5 a login failure.
 */
package com.torlavio.sdk;

import android.util.Log;

/**
 * Hands the channel's results to the game.
 */
public class MARSDK {
    public static final int CODE_LOGIN_SUCCESS = 4;
    public static final int CODE_LOGIN_FAIL = 5;

    /**
     * The game's listener for results.
     */
    public interface IResultListener {
        void onResult(int code, String msg);
    }

    private static final MARSDK instance = new MARSDK();
    private IResultListener listener;

    public static MARSDK getInstance() {
        return instance;
    }

    public void setResultListener(IResultListener listener) {
        this.listener = listener;
    }

    public void onResult(int code, String msg) {
        Log.d("MARSDK", "onResult " + code + ": " + msg);
        // With no listener set, the result is only logged and then dropped.
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }
}
