/*
 * Stand-in for the QQ and WeChat apps, which sign a player in (a sign-in service, not rebuilt).
 * answer() takes the sign-in request that the user module sent to the app and gives the app's
 * answer: the platform and an open id computed from the request (the app asked and the game that
 * asks), the same for the same request.
 */
package com.tencent.ysdk.stub;

import android.content.Intent;

import com.tencent.ysdk.shell.module.user.UserModule;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PlatformSignInApp {
    public static Intent answer(Intent request) {
        String account = request.getPackage() + ":" + request.getStringExtra(UserModule.EXTRA_CALLER);
        String openId = UUID.nameUUIDFromBytes(account.getBytes(StandardCharsets.UTF_8)).toString()
                .replace("-", "").toUpperCase();
        return new Intent()
                .putExtra(UserModule.EXTRA_PLATFORM, request.getIntExtra(UserModule.EXTRA_PLATFORM, 0))
                .putExtra(UserModule.EXTRA_OPEN_ID, openId);
    }
}
