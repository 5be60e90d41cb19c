/*
 * Checks the events that StatHelper and UserApi report by reading the lines BeaconReport logs for
 * each accepted event. Each test inits the SDK on a new activity and makes a report. It then uses
 * beacon() to gather the INFO lines for one code, and only() to require exactly one such line
 * holding the given phrases and whole key=value params. TestSettings values steer the app key, the
 * sampling frequency and sandbox mode.
 */
package com.tencent.ysdk.shell.module.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.config.TestSettings;
import com.tencent.ysdk.shell.module.user.UserApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class StatHelperTest {
    @Before
    public void startSdk() {
        YSDKApi.init(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** The events with that code that reached the beacon, one log line each. */
    private static List<String> beacon(String code) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(BeaconReport.TAG)) {
            // BeaconReport logs refused events at WARN, so only INFO lines count. The spaces
            // around the code stop " code=Pay_ReCharge " from matching a YSDK_Pay_ReCharge line.
            if (item.type == Log.INFO && item.msg.contains(" code=" + code + " ")) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    /** The one event with that code, checked to hold each phrase and each key=value param. */
    private static String only(String code, String... expected) {
        List<String> lines = beacon(code);
        assertEquals(lines.toString(), 1, lines.size());
        for (String text : expected) {
            // A text with a space is matched anywhere in the line. A lone key=value must be a
            // whole map entry, between '{' or a space and ',' or '}', so "openid=" matches only an
            // empty openid.
            String pattern = text.contains(" ") ? Pattern.quote(text) : "[{ ]" + Pattern.quote(text) + "[,}]";
            assertTrue(text + " in " + lines.get(0), Pattern.compile(pattern).matcher(lines.get(0)).find());
        }
        return lines.get(0);
    }

    @Test
    public void apiEventsCarryTheLoginRecordOrTheGivenAccount() {
        // With no login yet, platform=0 and an empty openid are expected. A start time of 0 is
        // expected to give elapse=-1, and true to give REALTIME.
        StatHelper.reportApiEventWithDeviceInfo("E_NOBODY", 0, "ok", Map.of("k", "v"), 0, true);
        only("E_NOBODY", "appKey=0YMKG56QOTVEDR27 code=E_NOBODY succeed=true type=REALTIME ", "platform=0",
                "openid=", "elapse=-1", "k=v", "bizId=ysdk", "plugins=user");

        UserApi.getInstance().login(ePlatform.Guest);
        // Without an account argument, the guest login record supplies platform and openid; ret 1
        // is expected as succeed=false.
        StatHelper.reportApiEventWithDeviceInfo("E_GUEST", 1, "bad", null);
        only("E_GUEST", "succeed=false type=REALTIME", "platform=3",
                "openid=" + UserApi.getInstance().getLoginRecord().open_id);

        // The given platform and openid are expected to override the guest record. A start 250 ms
        // back must yield an elapse of at least 250, and false gives NORMAL.
        StatHelper.reportApiEventWithDeviceInfo("E_GIVEN", 0, "ok", 1, "OPEN1", null,
                System.currentTimeMillis() - 250, false);
        String line = only("E_GIVEN", "type=NORMAL ", "openid=OPEN1", "platform=1");
        // (?s) lets .* cross line breaks while the digits after " elapse=" are pulled out.
        long elapse = Long.parseLong(line.replaceAll("(?s).* elapse=(\\d+).*", "$1"));
        assertTrue("elapse " + elapse, elapse >= 250 && elapse < 60000);
    }

    @Test
    public void eventDataCarriesItsTypeAndTarget() {
        UserApi.getInstance().login(ePlatform.Guest);
        StatHelper.reportEventData("E_REC", 0, "ok", null, 0, true, StatConstants.EventType.CLICK, "btn");
        only("E_REC", "event_type=click", "event_target=btn", "platform=3");
        // A null event type is expected to leave out event_target even though a target is passed.
        StatHelper.reportEventData("E_OWN", 0, "ok", 2, "WXID", null, 0, true, null, "ignored");
        assertTrue(!only("E_OWN", "openid=WXID", "platform=2").contains("event_target"));
    }

    @Test
    public void pageDataCarriesThePage() {
        StatHelper.reportPageData("E_PAGE", 0, "ok", Map.of("amount", "6"), 0, true, StatConstants.PageType.PAY,
                "p1", "pv1", StatConstants.EventType.EXPOSURE, "shop");
        only("E_PAGE", "page_id=p1", "page_type=pay", "pv_id=pv1", "event_type=exposure", "amount=6");
    }

    @Test
    public void statErrorCarriesTheStackTrace() {
        // failedEventMessage is expected to hold the throwable's toString(), which is the class
        // name and then the message.
        StatHelper.reportStatError(null, new IllegalStateException("boom"));
        only("YSDK_Report_Error", "succeed=false type=REALTIME", "failedEventMessage=java.lang.IllegalStateException: boom");
    }

    @Test
    public void gameTimeIsReportedAtStopInWholeSeconds() throws InterruptedException {
        // Create starts timing without sending a report. After 1.1 s, the stop report should say
        // gameTime=1, counted in whole seconds. With frequency 1 only some stop calls are sent,
        // hence the 40 calls.
        StatHelper.reportGameDurationEvent(StatHelper.GameEventOnCreate);
        assertTrue(beacon(StatHelper.EVENT_USER_GAME_DURATION).isEmpty());
        Thread.sleep(1100);
        TestSettings.set("YSDK_STAT_REPORT_FREQUENCE", "1");
        for (int i = 0; i < 40; i++) {
            StatHelper.reportGameDurationEvent(StatHelper.GameEventOnStop);
        }
        assertTrue(beacon(StatHelper.EVENT_USER_GAME_DURATION).get(0).contains(" gameTime=1, gameType=3,"));
    }

    @Test
    public void samplingSendsOneInFrequencyPlusOne() throws InterruptedException {
        StatHelper.reportGameDurationEvent(StatHelper.GameEventOnRestart);
        Thread.sleep(1100);
        for (int i = 0; i < 440; i++) {
            StatHelper.reportGameDurationEvent(StatHelper.GameEventTimer);
        }
        int sent = beacon(StatHelper.EVENT_USER_GAME_DURATION).size();
        // The default frequency of 10 passes one call in 11, so about 40 of 440 are sent; the test
        // accepts 15 to 75.
        assertTrue("default 10 sent " + sent, sent >= 15 && sent <= 75);

        TestSettings.set("YSDK_STAT_REPORT_FREQUENCE", "1");
        for (int i = 0; i < 440; i++) {
            StatHelper.reportGameDurationEvent(StatHelper.GameEventTimer);
        }
        // Log lines pile up through the test, so the first batch's count is subtracted. Frequency
        // 1 passes one in 2, about 220 of 440.
        sent = beacon(StatHelper.EVENT_USER_GAME_DURATION).size() - sent;
        assertTrue("setting 1 sent " + sent, sent >= 160 && sent <= 280);
    }

    @Test
    public void roleInfoLetsExtraDataReplaceFixedKeys() {
        // The extra map's roleLevel=8 is expected to replace the fixed level 7, while fixed keys
        // the map lacks, such as zoneId, stay.
        UserApi.reportGameRoleInfo("z1", "zone", "r1", "role", 100L, 7L, 200L,
                new HashMap<String, String>(Map.of("roleLevel", "8", "vip", "1")));
        only("YSDK_User_Role_Info", "zoneId=z1", "roleCTime=100", "roleLevel=8", "vip=1");
    }

    @Test
    public void failedReportGoesStraightToTheBeaconTwice() {
        // With no beacon app key set, nothing is expected under the event's own code. Instead a
        // YSDK_Report_Fail event names the event, and the event also reaches the beacon directly
        // as Pay_ReCharge with the key YOUR_BEACON_APP_KEY.
        TestSettings.set(StatApi.KEY_BEACON_APP_KEY, null);
        StatHelper.reportApiEventWithDeviceInfo("YSDK_Pay_ReCharge", 0, "ok", Map.of("amount", "6"));
        assertTrue(beacon("YSDK_Pay_ReCharge").isEmpty());
        only("YSDK_Report_Fail", "appKey=0YMKG56QOTVEDR27 ", "failedEventName=YSDK_Pay_ReCharge");
        only("Pay_ReCharge", "appKey=YOUR_BEACON_APP_KEY ");
    }

    @Test
    public void sandboxFieldsComeFirstAndEventParamsReplaceThem() {
        StatHelper.reportApiEventWithDeviceInfo("E_LIVE", 0, "ok", null);
        assertTrue(!only("E_LIVE").contains("runEnv"));
        TestSettings.set("YSDK_SANDBOX_ENV", "true");
        StatHelper.reportApiEventWithDeviceInfo("E_SANDBOX", 0, "ok", null);
        only("E_SANDBOX", "runEnv=sandbox", "qimei=" + StatApi.getQImei());
        // A caller's own runEnv param is expected to replace the sandbox value.
        StatHelper.reportApiEventWithDeviceInfo("E_OWN_ENV", 0, "ok", Map.of("runEnv", "test"));
        only("E_OWN_ENV", "runEnv=test");
    }
}
