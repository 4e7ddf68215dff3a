/*
 * Robolectric tests of the PluginUtils singleton. They cover which lifecycle plugins a launch
 * creates, how pause holds GL work until resume, how destroy clears the registries, how results
 * reach native code, caching in loadPlugin and unloadPlugin, and request-code routing of activity
 * results. Probe, registered by name before each launch, records what the lifecycle side delivers.
 */
package com.velverel.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;
import com.velverel.game.IHEXActivity;
import com.velverel.lib.VelverelActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubs.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class PluginUtilsTest {
    /**
     * Binary name of the nested Probe, written with slashes for dots and $ before the inner class,
     * the same slash form used for real plugins.
     */
    private static final String PROBE = "com/velverel/plugin/PluginUtilsTest$Probe";
    private static final String GOOGLE = "com/velverel/plugin/PluginGooglePlus";

    /** A lifecycle plugin of the test's own that records what reaches it. */
    public static class Probe implements InterfacePlugin {
        /**
         * Static because PluginUtils builds its own Probe from the name, so the test cannot hold
         * that instance's fields.
         */
        static final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Changed on a hand-made instance so that its results can be told apart from those of the
         * registered one.
         */
        String name = "lifecycle";

        public int getPluginFunc() { return 0; }
        public String getPluginInfo() { return "Probe"; }
        public void setDebugMode(boolean debug) {}
        public void changeConfigs(JSONObject configs) {}
        public void sendCommand(int requestCode, int func, JSONObject commandParam) {}
        public void onLifeCycle(ActivityLifeCycle lifeCycle, Bundle bundle) { seen.add(lifeCycle.name()); }
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            seen.add(name + " result " + requestCode + " " + resultCode);
        }
    }

    private final PluginUtils utils = PluginUtils.getInstance();
    private ActivityController<IHEXActivity> controller;

    @Before
    public void launch() {
        Probe.seen.clear();
        // Registration happens before setup so that the launch's Create reaches the probe; destroy
        // forgets it, so each test registers it again.
        utils.registerLifeCycle(PROBE);
        AppsFlyerLib.getInstance().setDebugLog(true);
        controller = Robolectric.buildActivity(IHEXActivity.class).setup();
    }

    @After
    public void finish() {
        controller.pause().stop().destroy();
    }

    private static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void launchCreatesTheLifecyclePluginsAndDropsNamesWithNoClass() {
        assertSame(controller.get(), utils.getMainActivity());
        assertTrue(logs("TalkingData").contains("init placeholder-talking-data-app-id placeholder-channel"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), VelverelActivity.getDeviceInfo("fireBaseToken"));
        assertTrue(logs("AppsFlyer_4.8.13").contains("Initializing AppsFlyer SDK: (v4.8.13.388)"));
        // Launch also names plugins that have no class; each one is logged as not found and
        // skipped without failing the launch.
        for (String missing : new String[] {"PluginFacebook", "PluginGoogleAnalytics", "PluginApkObb"}) {
            assertTrue(logs("PluginUtils").contains("Class com/velverel/plugin/" + missing + " not found."));
        }
        assertEquals("Create", Probe.seen.get(0));
    }

    @Test
    public void pauseHoldsGLRunnablesAndResumeReplaysThemInOrder() throws Exception {
        controller.pause();
        List<String> ran = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch done = new CountDownLatch(2);
        for (String name : new String[] {"first", "second"}) {
            utils.runOnGLThread(() -> {
                ran.add(name + " on " + Thread.currentThread().getName());
                done.countDown();
            });
        }
        assertTrue(logs("TalkingData").contains("onPause IHEXActivity"));
        // Both runnables were queued while paused; after 200 ms, neither may have run.
        Thread.sleep(200);
        assertTrue(ran.isEmpty());

        controller.resume();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Resume replays them on the GL thread in queue order, and both the probe and TalkingData
        // see a second Resume.
        assertTrue(ran.get(0).startsWith("first on GLThread"));
        assertTrue(ran.get(1).startsWith("second on GLThread"));
        assertEquals(List.of("Create", "Resume", "Pause", "Resume"), Probe.seen);
        assertEquals(2, Collections.frequency(logs("TalkingData"), "onResume IHEXActivity"));
    }

    @Test
    public void destroyEmptiesTheRegistriesAndARelaunchLoadsAgain() {
        InterfacePlugin talkingData = utils.getPluginByName("com/velverel/plugin/PluginTalkingData");
        controller.pause().stop().destroy();
        assertEquals("Destroy", Probe.seen.get(Probe.seen.size() - 1));

        // Destroy reached the probe last. After relaunch, TalkingData is a new instance that has
        // been initialised twice, yet the probe got no second Create, because destroy also emptied
        // the lifecycle names registered in launch.
        controller = Robolectric.buildActivity(IHEXActivity.class).setup();
        assertNotSame(talkingData, utils.getPluginByName("com/velverel/plugin/PluginTalkingData"));
        assertEquals(2, Collections.frequency(logs("TalkingData"), "init placeholder-talking-data-app-id placeholder-channel"));
        assertEquals(1, Collections.frequency(Probe.seen, "Create"));
    }

    @Test
    public void pluginResultsReachNativeOnTheGLThread() throws Exception {
        // Posted from the test thread, the result must reach native code on the GL thread with
        // code, status and JSON unchanged.
        PluginUtils.onPluginResultAsync(7, 1, "{\"code\":2}");
        NativeGame.Call call = NativeGame.awaitResult(7);
        assertEquals(List.of(7, 1, "{\"code\":2}"), List.of(call.args));
        assertTrue(call.thread.startsWith("GLThread"));
    }

    @Test
    public void pluginsLoadOnceByNameAndOnlyNonLifecycleOnesUnload() {
        InterfacePlugin google = PluginUtils.loadPlugin(GOOGLE);
        assertTrue(google instanceof PluginGooglePlus);
        // Loading the same name twice returns the cached instance; a dotted name also resolves,
        // and an unknown name gives null.
        assertSame(google, PluginUtils.loadPlugin(GOOGLE));
        assertTrue(PluginUtils.loadPlugin("com.velverel.plugin.PluginGooglePlus") instanceof PluginGooglePlus);
        assertNull(PluginUtils.loadPlugin("com/velverel/plugin/PluginNone"));

        // After unloadPlugin, the next load builds a fresh instance.
        PluginUtils.unloadPlugin(google);
        assertNotSame(google, PluginUtils.loadPlugin(GOOGLE));

        InterfacePlugin probe = utils.getPluginByName(PROBE);
        // removePluginByName leaves a lifecycle plugin registered and sends it no Destroy.
        utils.removePluginByName(PROBE);
        assertSame(probe, utils.getPluginByName(PROBE));
        assertFalse(Probe.seen.contains("Destroy"));
    }

    @Test
    public void activityResultsGoToTheRegisteredOwnerOnceElseToLifecyclePlugins() {
        Probe owner = new Probe();
        owner.name = "owner";
        // Two owners that ask with the same base 100 get different codes.
        int code = utils.registerRequestCode(owner, 100);
        assertNotEquals(code, utils.registerRequestCode(new Probe(), 100));
        Activity activity = controller.get();
        Intent request = new Intent("test.REQUEST");
        Probe.seen.clear();

        // The first result on the code goes to its owner and uses up the registration, so the
        // second result, with the same code, falls through to the lifecycle probe. The -1 and 0 in
        // the expected lines are RESULT_OK and RESULT_CANCELED.
        activity.startActivityForResult(request, code);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        activity.startActivityForResult(request, code);
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("owner result " + code + " -1", "lifecycle result " + code + " 0"), Probe.seen);
    }

    @Test
    public void notifyDownStackMarksTheMainActivitysIntent() {
        // notifyDownStack sets the plugin and isDownStack flags on the intent of the activity that
        // PluginUtils holds.
        PluginUtils.notifyDownStack();
        Intent intent = controller.get().getIntent();
        assertTrue(intent.getBooleanExtra("plugin", false));
        assertTrue(intent.getBooleanExtra("isDownStack", false));
    }
}
