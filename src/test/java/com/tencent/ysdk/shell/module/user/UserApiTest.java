/*
 * Drives UserApi sign-in flows under Robolectric and checks what the game is told. A platform app
 * is faked by installing its package through the shadow package manager. A login then starts an
 * activity for result: signInRequest() takes its intent, and PlatformSignInApp.answer() builds the
 * reply, which is fed back through onActivityResult or handleIntent. The recorder listener, set
 * after each init, appends login and wakeup results to lists. said() flattens a result to "ret
 * flag platform open_id", so the checks compare strings.
 */
package com.tencent.ysdk.shell.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.stub.PlatformSignInApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserApiTest {
    /**
     * UserApi is one shared instance, but JUnit builds a new test object for each test, so these
     * lists start empty every time.
     */
    private final UserApi api = UserApi.getInstance();
    private final List<UserLoginRet> logins = new ArrayList<UserLoginRet>();
    private final List<UserLoginRet> wakeups = new ArrayList<UserLoginRet>();
    private final UserListener recorder = new UserListener() {
        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            logins.add(ret);
        }

        @Override
        public void OnWakeupNotify(UserLoginRet ret) {
            wakeups.add(ret);
        }
    };
    private Activity activity;

    @Before
    public void startSdk() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        YSDKApi.init(activity);
        api.setUserListener(recorder);
    }

    /** Puts a platform's app on the device. */
    public static void install(String appPackage) {
        PackageInfo info = new PackageInfo();
        info.packageName = appPackage;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = appPackage;
        // A login finds the app only once its package is registered here; without it, a QQ login
        // ends with FLAG_NOT_INSTALLED.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private ShadowActivity.IntentForResult signInRequest() {
        // Robolectric removes the intent it returns from its queue, so each call sees the next
        // request, or null when none was started.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** "ret flag platform open_id" of a result. */
    private static String said(UserLoginRet ret) {
        // An empty open_id leaves a trailing space, as in "1 <flag> 0 " after logout.
        return ret.ret + " " + ret.flag + " " + ret.platform + " " + ret.open_id;
    }

    private String last() {
        return said(logins.get(logins.size() - 1));
    }

    private static Intent launch(ePlatform platform, String openId) {
        return new Intent().putExtra(UserModule.EXTRA_PLATFORM, platform.val())
                .putExtra(UserModule.EXTRA_OPEN_ID, openId);
    }

    @Test
    public void qqSignsInThroughItsAppAndEveryListenerHears() {
        List<UserLoginRet> inner = new ArrayList<UserLoginRet>();
        assertTrue(UserApi.setUserInnerLoginListener(inner::add));
        install("com.tencent.mobileqq");
        api.login(ePlatform.QQ);
        ShadowActivity.IntentForResult request = signInRequest();
        assertEquals("com.tencent.mobileqq", request.intent.getPackage());

        api.onActivityResult(request.requestCode, Activity.RESULT_OK, PlatformSignInApp.answer(request.intent));
        // Expects ret 0, flag 0, platform 1, and the 32 upper-case hex digits that answer() makes
        // from a UUID without its dashes.
        assertTrue(last().matches("0 0 1 [0-9A-F]{32}"));
        assertEquals(last(), said(inner.get(0)));
        assertEquals(last(), said(api.getLoginRecord()));
        assertEquals(ePlatform.QQ, api.getLoginPlatform());
    }

    @Test
    public void weChatAnswersThroughHandleIntent() {
        install("com.tencent.mm");
        api.login(ePlatform.WX);
        // WeChat's reply arrives through handleIntent rather than onActivityResult, and it also
        // sets the start platform.
        api.handleIntent(PlatformSignInApp.answer(signInRequest().intent));
        assertTrue(last().startsWith("0 0 2 "));
        assertEquals(ePlatform.WX, api.getStartPlatform());
    }

    @Test
    public void guestSignsInAtOnceWithTheIdKeptAndLogoutClearsTheRecord() {
        api.login(ePlatform.Guest);
        String guest = last();
        assertTrue(guest.startsWith("0 0 3 guest-"));
        api.logout();
        assertEquals("1 " + UserModule.FLAG_NOT_LOGGED_IN + " 0 ", said(api.getLoginRecord()));
        assertEquals(ePlatform.None, api.getLoginPlatform());
        api.login(ePlatform.Guest);
        // A second guest login after logout is expected to reuse the same guest- id.
        assertEquals(guest, last());
    }

    @Test
    public void failedSignInsSayWhy() {
        api.login(ePlatform.QQ);
        assertEquals("1 " + UserModule.FLAG_NOT_INSTALLED + " 1 ", last());
        install("com.tencent.mobileqq");
        api.login(ePlatform.QQ);
        // Each call takes the request started by the login just before it, so a cancel and then an
        // empty reply each map to their own flag.
        api.onActivityResult(signInRequest().requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("1 " + UserModule.FLAG_CANCELLED + " 1 ", last());
        api.login(ePlatform.QQ);
        api.onActivityResult(signInRequest().requestCode, Activity.RESULT_OK, new Intent());
        assertEquals("1 " + UserModule.FLAG_NO_ACCOUNT + " 1 ", last());
        // While the activity is paused, login is expected to fail with FLAG_NO_ACTIVITY and start
        // nothing. After resume, the next request therefore comes from the new login, and ret
        // stays 1 because no reply came.
        api.onPause(activity);
        api.login(ePlatform.QQ);
        assertEquals("1 " + UserModule.FLAG_NO_ACTIVITY + " 1 ", last());
        api.onResume(activity);
        api.login(ePlatform.QQ);
        assertEquals("com.tencent.mobileqq", signInRequest().intent.getPackage());
        assertEquals(1, api.getLoginRecord().ret);
    }

    @Test
    public void launchWithAnotherAccountWaitsForSwitchUser() {
        api.login(ePlatform.Guest);
        String guest = last();
        // A launch for another account is expected to leave the guest record in place. It sets the
        // start platform and sends a wakeup with FLAG_NEED_SWITCH carrying the new id.
        api.handleIntent(launch(ePlatform.QQ, "OTHER"));
        assertEquals(guest, said(api.getLoginRecord()));
        assertEquals(ePlatform.QQ, api.getStartPlatform());
        assertEquals("0 " + UserModule.FLAG_NEED_SWITCH + " 1 OTHER", said(wakeups.get(0)));

        // Accepting the switch adopts the waiting account and shows a toast; the following call,
        // declining, returns false.
        assertTrue(api.switchUser(true));
        assertEquals("0 0 1 OTHER", said(api.getLoginRecord()));
        assertEquals("已切换帐号", ShadowToast.getTextOfLatestToast());
        assertFalse(api.switchUser(false));
    }

    @Test
    public void autoAndLocalLoginUseTheStartAccountThenTheRecordKeptAcrossAStart() {
        api.handleIntent(launch(ePlatform.WX, "START"));
        api.autoLogin();
        // Two login notices are expected across the launch and autoLogin.
        assertEquals(2, logins.size());
        assertEquals("0 0 2 START", last());

        // A new init clears the start platform, yet autoLogin still finds the START account in the
        // kept record.
        YSDKApi.init(activity);
        api.setUserListener(recorder);
        assertEquals(ePlatform.None, api.getStartPlatform());
        api.autoLogin();
        assertEquals("0 0 2 START", last());

        api.logout();
        api.localLogin();
        assertEquals("1 " + UserModule.FLAG_NOT_LOGGED_IN + " 0 ", last());
    }

    @Test
    public void notifyLoginAsyncReachesTheListenerOnTheMainThread() {
        UserLoginRet ret = new UserLoginRet();
        api.notifyLoginAsync(ret);
        assertTrue(logins.isEmpty());
        // The notice is posted to the main looper, so it arrives only when that looper runs, and
        // it arrives as the same object.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(ret, logins.get(0));
    }

    @Test
    public void queryUserInfoAnswersForTheLoggedInPlatformOnly() {
        List<UserLoginRet> answers = new ArrayList<UserLoginRet>();
        api.login(ePlatform.Guest);
        api.queryUserInfo(ePlatform.Guest, answers::add);
        api.queryUserInfo(ePlatform.QQ, answers::add);
        assertEquals(last(), said(answers.get(0)));
        // A query for a platform other than the logged-in one gets a not-logged-in answer that
        // carries the platform asked for.
        assertEquals("1 " + UserModule.FLAG_NOT_LOGGED_IN + " 1 ", said(answers.get(1)));
    }

    @Test
    public void platformObjectAndChannelIdComeFromTheModule() {
        assertEquals("com.tencent.mm", ((Intent) api.getPlatformObject(ePlatform.WX)).getPackage());
        assertNull(api.getPlatformObject(ePlatform.Guest));
        assertEquals("10000001", api.getRegisterChannelId());
    }
}
