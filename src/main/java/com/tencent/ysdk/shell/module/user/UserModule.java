/*
 * Runs the player's sign-in and keeps who is logged in. For ePlatform.QQ and WX, login sends an
 * Intent to the platform's app through startActivityForResult on the Activity set by onResume and
 * remembers the pending platform; the answer comes back through onActivityResult or handleIntent
 * and ends in succeed or fail. A success is written to the ysdk_user preferences, which
 * getLoginRecord reads back, before the game's UserListener hears it. A launch bringing another
 * account than the stored one waits until switchUser. init resets all state, the listener
 * included, so setUserListener must follow it.
 */
package com.tencent.ysdk.shell.module.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.Module;

/**
 * The user module, registered under "user". QQ and WeChat sign the player in through their apps: a
 * sign-in request goes to the app from the Activity in front, and the answer, with the account's
 * open id, comes back through onActivityResult or handleIntent. A guest signs in at once. The login
 * record is kept on the device.
 */
public class UserModule extends Module implements UserInterface {
    public static final String ACTION_SIGN_IN = "com.tencent.ysdk.action.SIGN_IN";
    public static final String EXTRA_PLATFORM = "ysdk_platform";
    public static final String EXTRA_OPEN_ID = "ysdk_open_id";
    public static final String EXTRA_CALLER = "ysdk_caller";
    /**
     * Request code of the sign-in Activity; onActivityResult ignores any other code.
     */
    public static final int REQUEST_SIGN_IN = 0x5953;

    /**
     * Values for UserLoginRet.flag: the 100x ones go with ret 1 from a failed login, 3101 with an
     * empty record or a platform not logged in, 3302 with a waiting account's wakeup.
     */
    public static final int FLAG_NO_ACCOUNT = 1001;
    public static final int FLAG_CANCELLED = 1002;
    public static final int FLAG_NOT_INSTALLED = 1004;
    public static final int FLAG_NO_ACTIVITY = 1005;
    public static final int FLAG_NOT_LOGGED_IN = 3101;
    public static final int FLAG_NEED_SWITCH = 3302;

    private static final String PREFS = "ysdk_user";
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_OPEN_ID = "open_id";

    private Context mContext;
    private Activity mActivity;
    private UserListener mListener;
    /**
     * Value of the platform whose sign-in request is out, 0 when none; handleIntent uses it to
     * tell an answer from an unasked launch.
     */
    private int mPendingPlatform;
    private ePlatform mStartPlatform = ePlatform.None;
    /**
     * Account a platform's launch brought in, kept so autoLogin can log it in again.
     */
    private UserLoginRet mStartRet;
    /**
     * Account waiting for switchUser; loginWith sets it and switchUser takes and clears it.
     */
    private UserLoginRet mWaitingRet;

    @Override
    public void init(Activity activity) {
        mContext = activity.getApplicationContext();
        mActivity = activity;
        // The listener is cleared too, so one set before the SDK's start is lost.
        mListener = null;
        mPendingPlatform = 0;
        mStartPlatform = ePlatform.None;
        mStartRet = null;
        mWaitingRet = null;
    }

    /**
     * The package of the app that signs in for the platform; null for one without an app.
     */
    public static String getAppPackage(ePlatform platform) {
        if (platform == ePlatform.QQ) {
            return "com.tencent.mobileqq";
        }
        return platform == ePlatform.WX ? "com.tencent.mm" : null;
    }

    @Override
    public void login(ePlatform platform) {
        // A guest needs no app: its open id is the device id with a guest- prefix, so repeated
        // guest logins on one device give the same account.
        if (platform == ePlatform.Guest) {
            succeed(platform.val(), "guest-" + DeviceUtils.getQImei36());
            return;
        }
        // Guest returned above, so null here means a platform without an app, e.g. None, failing
        // with flag 1001.
        Intent request = (Intent) getPlatformObject(platform);
        if (request == null) {
            fail(platform.val(), FLAG_NO_ACCOUNT, "no sign-in for platform " + platform);
        } else if (!YSDKApi.isPlatformInstalled(platform)) {
            fail(platform.val(), FLAG_NOT_INSTALLED, "the " + platform + " app is not installed");
        } else if (mActivity == null) {
            fail(platform.val(), FLAG_NO_ACTIVITY, "no Activity in front: call onResume first");
        } else {
            // Set before the request goes out so the answer can be matched to it; a second login
            // before the answer replaces it.
            mPendingPlatform = platform.val();
            mActivity.startActivityForResult(request, REQUEST_SIGN_IN);
        }
    }

    @Override
    public void logout() {
        // Removes the stored record only: the listener hears nothing and a waiting account stays.
        prefs().edit().clear().apply();
    }

    @Override
    public void notifyLoginAsync(final UserLoginRet ret) {
        // Posts to the main looper, so the listener runs on the main thread after the current code
        // returns, whatever thread calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyLogin(ret);
            }
        });
    }

    /**
     * The sign-in request for the platform's app; null for a platform without an app.
     */
    @Override
    public Object getPlatformObject(ePlatform platform) {
        String appPackage = getAppPackage(platform);
        if (appPackage == null) {
            return null;
        }
        // mContext comes from init, so init must have run before a request is built.
        return new Intent(ACTION_SIGN_IN).setPackage(appPackage)
                .putExtra(EXTRA_PLATFORM, platform.val())
                .putExtra(EXTRA_CALLER, mContext.getPackageName());
    }

    @Override
    public void autoLogin() {
        // An account from a platform's launch comes before the stored record.
        if (mStartRet != null) {
            loginWith(mStartRet);
        } else {
            localLogin();
        }
    }

    @Override
    public void localLogin() {
        UserLoginRet kept = getLoginRecord();
        // A stored record is logged in again through succeed, which rewrites it and tells the
        // inner listeners; an empty one reaches the listener as the failure with flag 3101.
        if (kept.ret == 0) {
            succeed(kept.platform, kept.open_id);
        } else {
            notifyLogin(kept);
        }
    }

    @Override
    public boolean switchUser(boolean allowTip) {
        if (mWaitingRet == null) {
            return false;
        }
        // Cleared before succeed, so a listener that calls switchUser again gets false instead of
        // the same account.
        UserLoginRet next = mWaitingRet;
        mWaitingRet = null;
        succeed(next.platform, next.open_id);
        if (allowTip) {
            Toast.makeText(mContext, "已切换帐号", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * The record kept on the device; with nobody logged in, ret 1 and platform None.
     */
    @Override
    public UserLoginRet getLoginRecord() {
        SharedPreferences prefs = prefs();
        UserLoginRet ret = new UserLoginRet();
        ret.open_id = prefs.getString(KEY_OPEN_ID, "");
        // The open id alone decides: an empty or missing one means nobody is logged in, whatever
        // platform is stored.
        if (ret.open_id.isEmpty()) {
            ret.ret = 1;
            ret.flag = FLAG_NOT_LOGGED_IN;
            ret.msg = "not logged in";
        } else {
            ret.platform = prefs.getInt(KEY_PLATFORM, ePlatform.None.val());
            ret.msg = "success";
        }
        return ret;
    }

    @Override
    public void setUserListener(UserListener listener) {
        mListener = listener;
    }

    /**
     * An intent from a platform's app: the answer to a sign-in request, or a launch that may carry
     * an account.
     */
    @Override
    public void handleIntent(Intent intent) {
        // A null intent or one without a platform value is ignored.
        int platform = intent == null ? 0 : intent.getIntExtra(EXTRA_PLATFORM, 0);
        if (platform == 0) {
            return;
        }
        mStartPlatform = ePlatform.getEnum(platform);
        String openId = intent.getStringExtra(EXTRA_OPEN_ID);
        // Same value as the pending request means this is its answer; e.g. pending 2 and an intent
        // with platform 2 and open id x logs x in and clears the mark.
        if (platform == mPendingPlatform) {
            mPendingPlatform = 0;
            answer(platform, openId);
        } else if (!YSDKTextUtils.ckIsEmpty(openId)) {
            mStartRet = new UserLoginRet();
            mStartRet.platform = platform;
            mStartRet.open_id = openId;
            loginWith(mStartRet);
        }
    }

    @Override
    public String getRegisterChannelId() {
        return Config.readConfig("YSDK_CHANNEL_ID", "");
    }

    @Override
    public void onResume(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onPause(Activity activity) {
        // Only the held Activity is cleared, so an old Activity pausing after the next one's
        // onResume keeps the new one.
        if (mActivity == activity) {
            mActivity = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SIGN_IN) {
            return;
        }
        // Read and cleared first, so the result names the platform that asked and a later intent
        // is not taken for this answer.
        int platform = mPendingPlatform;
        mPendingPlatform = 0;
        if (resultCode != Activity.RESULT_OK) {
            // Any result but RESULT_OK, e.g. RESULT_CANCELED, is a failure with flag 1002.
            fail(platform, FLAG_CANCELLED, "sign-in cancelled");
        } else {
            answer(platform, data == null ? null : data.getStringExtra(EXTRA_OPEN_ID));
        }
    }

    @Override
    public void queryUserInfo(ePlatform platform, UserRelationListener listener) {
        UserLoginRet ret = getLoginRecord();
        // E.g. logged in with value 1 and asked for 2 gives ret 1 with flag 3101; with nobody
        // logged in the record has platform 0, so asking for None returns that empty record.
        if (ret.platform != platform.val()) {
            ret = failure(platform.val(), FLAG_NOT_LOGGED_IN, platform + " is not logged in");
        }
        listener.OnRelationNotify(ret);
    }

    @Override
    public ePlatform getLoginPlatform() {
        return ePlatform.getEnum(getLoginRecord().platform);
    }

    @Override
    public ePlatform getStartPlatform() {
        return mStartPlatform;
    }

    private void answer(int platform, String openId) {
        // A null or empty open id, e.g. RESULT_OK without data, fails with flag 1001.
        if (YSDKTextUtils.ckIsEmpty(openId)) {
            fail(platform, FLAG_NO_ACCOUNT, "the answer carries no account");
        } else {
            succeed(platform, openId);
        }
    }

    /**
     * Logs the account in, unless another one is logged in: then it waits for switchUser.
     */
    private void loginWith(UserLoginRet account) {
        UserLoginRet current = getLoginRecord();
        // Waits only when someone is logged in with another platform or open id: stored 1 with id
        // a and incoming 1 with id b waits, incoming 1 with a logs in again.
        if (current.ret == 0 && (current.platform != account.platform || !current.open_id.equals(account.open_id))) {
            mWaitingRet = account;
            UserLoginRet wakeup = new UserLoginRet();
            wakeup.copy(account);
            wakeup.flag = FLAG_NEED_SWITCH;
            wakeup.msg = "another account waits: call switchUser";
            // The wakeup keeps the account's ret 0 from the copy with flag 3302; without a
            // listener the account still waits.
            if (mListener != null) {
                mListener.OnWakeupNotify(wakeup);
            }
            return;
        }
        succeed(account.platform, account.open_id);
    }

    private void succeed(int platform, String openId) {
        // Written before the record is read back, so the game's listener gets the stored form with
        // ret 0 and msg success.
        prefs().edit().putInt(KEY_PLATFORM, platform).putString(KEY_OPEN_ID, openId).commit();
        notifyLogin(getLoginRecord());
        // Inner listeners run after the game's listener, each with its own freshly read record.
        for (UserInnerLoginListener listener : UserApi.getInnerLoginListener()) {
            listener.onLoginSuccess(getLoginRecord());
        }
    }

    private void fail(int platform, int flag, String msg) {
        notifyLogin(failure(platform, flag, msg));
    }

    /**
     * Builds a ret 1 result with an empty open id; queryUserInfo uses it without notifying anyone.
     */
    private static UserLoginRet failure(int platform, int flag, String msg) {
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 1;
        ret.flag = flag;
        ret.msg = msg;
        ret.platform = platform;
        return ret;
    }

    private void notifyLogin(UserLoginRet ret) {
        // Every result is logged, even with no listener set.
        Logger.d(UserApi.LOG_TAG, "login result " + ret.ret + " flag " + ret.flag + ": " + ret.msg);
        if (mListener != null) {
            mListener.OnLoginNotify(ret);
        }
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
