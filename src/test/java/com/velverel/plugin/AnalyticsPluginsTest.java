/*
 * Robolectric tests of the AppsFlyer, Firebase and TalkingData plugins. Each test launches
 * IHEXActivity, optionally with an intent, then loads one plugin by its slash-separated class name
 * and sends func 3 commands whose JSON carries a ctype and optional params. What each SDK did is
 * read back from its log lines, except Firebase request completions, which arrive through
 * NativeGame.
 */
package com.velverel.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.velverel.game.IHEXActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubs.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsPluginsTest {
    private ActivityController<IHEXActivity> controller;

    private InterfacePlugin launch(Intent intent, String plugin) {
        // Debug logging must be on before launch so that AppsFlyer writes the data lines that
        // appsFlyerData parses.
        AppsFlyerLib.getInstance().setDebugLog(true);
        controller = Robolectric.buildActivity(IHEXActivity.class, intent).setup();
        return PluginUtils.loadPlugin("com/velverel/plugin/" + plugin);
    }

    @After
    public void finish() {
        controller.pause().stop().destroy();
    }

    private static JSONObject command(String ctype, String params) throws Exception {
        JSONObject command = new JSONObject().put("ctype", ctype);
        return params == null ? command : command.put("params", new JSONObject(params));
    }

    private static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** The data line that AppsFlyer logs, from its own thread, when it tracks event. */
    private static String appsFlyerData(String event) throws Exception {
        // AppsFlyer logs from its own thread, so the search polls up to 100 times, 100 ms apart,
        // about ten seconds in all, before failing.
        for (int i = 0; i < 100; i++) {
            for (String line : logs("AppsFlyer_4.8.13")) {
                if (line.startsWith("data: ") && line.contains("\"eventName\":\"" + event + "\"")) {
                    return line;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("AppsFlyer never tracked " + event);
    }

    /** What AppsFlyer tracked for event: its eventValue, and appUserId when set. */
    private static JSONObject tracked(String event) throws Exception {
        JSONObject data = new JSONObject(appsFlyerData(event).substring("data: ".length()));
        assertEquals(event, data.getString("eventName"));
        // eventValue is itself a JSON string and is parsed a second time; optString turns a
        // missing appUserId into an empty user.
        return new JSONObject(data.getString("eventValue")).put("user", data.optString("appUserId"));
    }

    @Test
    public void appsFlyerStartsTrackingAndTracksAPurchase() throws Exception {
        InterfacePlugin appsFlyer = launch(null, "PluginAppsflyer");
        // With success 1, overbuy becomes af_purchase, and the price string 4.99 is tracked as the
        // number af_revenue.
        appsFlyer.sendCommand(1, 3, command("overbuy", "{\"success\":1,\"price\":\"4.99\",\"itemId\":\"gem\",\"currency\":\"USD\"}"));
        JSONObject value = tracked("af_purchase");
        assertEquals(4.99, value.getDouble("af_revenue"), 0);
        assertEquals("gem", value.getString("af_content_id"));
        assertEquals("USD", value.getString("af_currency"));
    }

    @Test
    public void appsFlyerMapsCtypesToEventsAndSendsNothingForSomeCommands() throws Exception {
        InterfacePlugin appsFlyer = launch(null, "PluginAppsflyer");
        // Every event that must not be tracked carries never, so one scan of the log proves that
        // overbuy with success 0, register and an unknown ctype sent nothing.
        appsFlyer.sendCommand(1, 3, command("overbuy", "{\"success\":0,\"price\":\"1\",\"itemId\":\"never\"}"));
        appsFlyer.sendCommand(1, 3, command("register", "{\"tag\":\"never\"}"));
        appsFlyer.sendCommand(1, 3, command("never", null));
        appsFlyer.sendCommand(1, 3, command("baseachieved", "{\"level\":\"5\"}"));
        appsFlyer.sendCommand(1, 3, command("userinfo", "{\"uid\":\"u1\"}"));
        appsFlyer.sendCommand(1, 3, command("quest", "{\"step\":2}"));

        // quest is tracked under its own name, baseachieved with level 5 as
        // af_level_5baseachieved, and userinfo as af_activate with uid set as appUserId.
        assertEquals(2, tracked("quest").getInt("step"));
        assertEquals("5", tracked("af_level_5baseachieved").getString("level"));
        assertEquals("u1", tracked("af_activate").getString("user"));
        for (String line : logs("AppsFlyer_4.8.13")) {
            assertFalse(line, line.contains("never"));
        }
    }

    @Test
    public void firebaseLogsMappedEventsAndCompletesTheReservedRequest() throws Exception {
        InterfacePlugin firebase = launch(null, "PluginFirebase");
        // A launch intent with no link starts no activity.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // Func 5 reserves a request code. While 11 is still waiting, 12 is answered at once with
        // status 2, and fbregistration then completes 11 with status 0.
        firebase.sendCommand(11, 5, null);
        firebase.sendCommand(12, 5, null);
        assertEquals(2, NativeGame.awaitResult(12).args[1]);
        firebase.sendCommand(0, 3, command("fbregistration", "{\"pf\":\"fb\"}"));
        assertEquals(0, NativeGame.awaitResult(11).args[1]);

        firebase.sendCommand(0, 3, command("baseachieved", "{\"level\":5}"));
        firebase.sendCommand(0, 3, command("dayretention", "{\"day\":3}"));
        firebase.sendCommand(0, 3, command("quest", "{\"step\":2}"));
        firebase.sendCommand(0, 3, command("register", "{}"));
        // 13 is reserved after register and is completed with status 0 by overbuy; neither
        // register nor overbuy shows up in the Firebase log.
        firebase.sendCommand(13, 5, null);
        firebase.sendCommand(0, 3, command("overbuy", "{\"price\":\"1\"}"));
        assertEquals(0, NativeGame.awaitResult(13).args[1]);
        // Mapping traced: fbregistration with pf fb logs GP_fbregistration, baseachieved logs
        // level_up, dayretention with day 3 logs GP_custom_3dayretention, and quest keeps its
        // name.
        assertEquals(List.of("logEvent GP_fbregistration {fbregistration=fb}", "logEvent level_up {level=5}",
                "logEvent GP_custom_3dayretention {day=3}", "logEvent quest {step=2}"), logs("FirebaseAnalytics"));
    }

    @Test
    public void firebaseResendsADynamicLinkAsAView() {
        // The link query parameter is URL-decoded to the gift address and started again as a plain
        // VIEW intent.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://afk.example/open?link=https%3A%2F%2Fafk.example%2Fgift%3Fid%3D9")),
                "PluginFirebase");
        Intent view = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://afk.example/gift?id=9", view.getDataString());
    }

    @Test
    public void talkingDataInitsOnceSetsUpTheAccountAndSendsEvents() throws Exception {
        // The cast exposes onReward, onPurchase, onUse and onGameTask, which are not part of
        // InterfacePlugin.
        PluginTalkingData talkingData = (PluginTalkingData) launch(null, "PluginTalkingData");
        // A second Create after launch must not init again; the expected log has only one init
        // line.
        talkingData.onLifeCycle(InterfacePlugin.ActivityLifeCycle.Create, null);
        talkingData.sendCommand(1, 3, command("userinfo", "{\"uid\":\"u1\",\"sid\":\"s1\",\"ltype\":\"facebook\",\"level\":3}"));
        talkingData.sendCommand(1, 3, command("userinfo", "{\"uid\":\"u2\",\"sid\":\"s2\",\"level\":4}"));
        talkingData.sendCommand(1, 3, command("register", "{}"));
        talkingData.sendCommand(1, 3, command("quest", "{\"step\":2,\"name\":\"x\"}"));
        talkingData.onReward(new JSONObject("{\"number\":5,\"reason\":\"daily\"}"));
        talkingData.onPurchase(new JSONObject("{\"item\":\"gem\",\"itemNumber\":2,\"itemPrice\":9.5}"));
        talkingData.onUse(new JSONObject("{\"item\":\"gem\",\"itemNumber\":1}"));
        talkingData.onGameTask(new JSONObject("{\"taskType\":\"Begin\",\"missionId\":\"m1\"}"));
        talkingData.onGameTask(new JSONObject("{\"taskType\":\"Failed\",\"missionId\":\"m1\"}"));
        talkingData.onGameTask(new JSONObject("{\"taskType\":\"Failed\",\"missionId\":\"m2\",\"cause\":\"timeout\"}"));

        // Traced: the first userinfo sets account u1, server s1, type TYPE1 for facebook and level
        // 3, while the second only adds level 4, still under u1. register logs nothing, and a
        // Failed task without a cause logs nothing, while m2 with timeout logs onFailed.
        assertEquals(List.of("init placeholder-talking-data-app-id placeholder-channel", "onResume IHEXActivity",
                "setAccount u1", "setGameServer u1 s1", "setAccountType u1 TYPE1", "setLevel u1 3", "setLevel u1 4",
                "onEvent quest {name=x, step=2}", "onReward 5.0 daily", "onPurchase gem 2 9.5", "onUse gem 1",
                "onBegin m1", "onFailed m2 timeout"), logs("TalkingData"));
    }
}
