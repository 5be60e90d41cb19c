/*
 * Checks the login choice dialog: which layout the MAR_ settings pick, and what each button does.
 * show() opens the dialog and reads it back from ShadowAlertDialog, and button() finds a view by
 * its resource id name. The listener set after init keeps every result the SDK gives the game as
 * "code msg".
 */
package com.torlavio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;

import com.tencent.ysdk.shell.framework.config.TestSettings;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserApiTest;
import com.tencent.ysdk.stub.PlatformSignInApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChooseLoginTypeDialogTest {
    private final List<String> results = new ArrayList<String>();
    private Activity activity;

    @Before
    public void startSdk() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        YSDK.getInstance().init(activity);
        MARSDK.getInstance().setResultListener((code, msg) -> results.add(code + " " + msg));
    }

    private AlertDialog show() {
        ChooseLoginTypeDialog.showDialog(activity);
        // The dialog built by showDialog is read back as the latest AlertDialog Robolectric
        // recorded.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private Button button(AlertDialog dialog, String name) {
        // The id is looked up by name, so a layout without that button gives null, as btn_guest
        // does unless guest login is enabled.
        return dialog.getWindow().findViewById(
                activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    @Test
    public void theSettingsSelectTheLayout() {
        AlertDialog plain = show();
        assertNull(button(plain, "btn_guest"));
        // The plain and custom layouts carry different QQ button labels, which tells them apart.
        assertEquals("QQ登录", button(plain, "btn_qq").getText().toString());

        TestSettings.set("MAR_CUSTOM_LOGIN", "true");
        AlertDialog custom = show();
        assertNull(button(custom, "btn_guest"));
        assertEquals("QQ帐号登录", button(custom, "btn_qq").getText().toString());

        TestSettings.set("MAR_GUEST_LOGIN", "true");
        assertEquals("游客登录", button(show(), "btn_guest").getText().toString());
    }

    @Test
    public void qqWithoutItsAppTellsTheGameAndStaysOpen() {
        AlertDialog dialog = show();
        button(dialog, "btn_qq").performClick();
        // Without QQ installed, the game is expected to get code 5 and a toast asking to install
        // QQ, while the dialog stays open.
        assertEquals("[5 login failed]", results.toString());
        assertEquals("您还没有安装QQ，请先安装QQ", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void qqWithItsAppSignsInAndTheResultClosesTheChoice() {
        UserApiTest.install("com.tencent.mobileqq");
        AlertDialog dialog = show();
        button(dialog, "btn_qq").performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", request.intent.getPackage());
        // Starting the app's sign-in leaves the dialog open; only the reply's result closes it.
        assertTrue(dialog.isShowing());

        UserApi.getInstance().onActivityResult(request.requestCode, Activity.RESULT_OK,
                PlatformSignInApp.answer(request.intent));
        assertEquals("[4 login success]", results.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void weChatStartsItsSignIn() {
        UserApiTest.install("com.tencent.mm");
        button(show(), "btn_wx").performClick();
        assertEquals("com.tencent.mm", shadowOf(activity).getNextStartedActivityForResult().intent.getPackage());
    }

    @Test
    public void guestSignsInAndEveryResultClosesTheChoice() {
        TestSettings.set("MAR_GUEST_LOGIN", "true");
        AlertDialog dialog = show();
        button(dialog, "btn_guest").performClick();
        assertEquals("[4 login success]", results.toString());
        assertFalse(dialog.isShowing());

        dialog = show();
        button(dialog, "btn_wx").performClick();
        // WeChat without its app installed fails with code 5, and that result also closes the
        // dialog.
        assertTrue(results.get(1).startsWith("5 "));
        assertFalse(dialog.isShowing());

        // A login made outside the dialog still reports to the game, and the closed dialog stays
        // closed.
        YSDK.getInstance().login(3);
        assertEquals(3, results.size());
        assertFalse(dialog.isShowing());
    }
}
