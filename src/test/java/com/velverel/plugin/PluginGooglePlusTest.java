/*
 * Robolectric tests of PluginGooglePlus sign-in (func 4) and token requests (func 3), with and
 * without Play services installed. The plugin starts activities for result and the test answers
 * them through ShadowActivity. Each command is checked by the result NativeGame receives for its
 * request code.
 */
package com.velverel.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.velverel.game.IHEXActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class PluginGooglePlusTest {
    private ActivityController<IHEXActivity> controller;
    private ShadowActivity activity;

    /** Launches the game, with or without Play services, and loads and configures the plugin as native code does. */
    private InterfacePlugin google(boolean playServices) throws Exception {
        controller = Robolectric.buildActivity(IHEXActivity.class).setup();
        activity = shadowOf(controller.get());
        if (playServices) {
            installPlayServices();
        }
        InterfacePlugin plugin = PluginUtils.loadPlugin("com/velverel/plugin/PluginGooglePlus");
        // The token test skips this step to cover the plugin before any configuration.
        plugin.changeConfigs(new JSONObject("{\"SenderId\":\"1234\"}"));
        return plugin;
    }

    private static void installPlayServices() {
        PackageInfo info = new PackageInfo();
        // With this package registered, the plugin treats Play services as available, as the tests
        // with and without it show.
        info.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @After
    public void finish() {
        controller.pause().stop().destroy();
    }

    private static void assertResult(int requestCode, int status, String json) throws Exception {
        // Result args are the request code, status and JSON, compared as one array; a null json
        // means the result has no payload.
        assertArrayEquals(new Object[] {requestCode, status, json}, NativeGame.awaitResult(requestCode).args);
    }

    /** Answers the activity that the plugin started for result. */
    private void answer(int resultCode, Intent data) {
        Intent started = activity.getNextStartedActivityForResult().intent;
        activity.receiveResult(started, resultCode, data);
    }

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    @Test
    public void signInAnswersTheAccount() throws Exception {
        InterfacePlugin google = google(true);
        google.sendCommand(21, 4, json("{}"));
        Intent signIn = activity.getNextStartedActivityForResult().intent;
        // The sign-in activity must belong to Play services; its id and name extras come back as
        // status 0 JSON.
        assertEquals("com.google.android.gms", signIn.getPackage());
        activity.receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id", "123").putExtra("name", "Player"));
        assertResult(21, 0, "{\"id\":\"123\",\"name\":\"Player\"}");
    }

    @Test
    public void signInOutcomesAndOtherCommandsWithPlayServices() throws Exception {
        InterfacePlugin google = google(true);
        google.sendCommand(22, 4, null);
        // A second sign-in while 22 is still pending is answered at once with status 2; cancelling
        // the first then ends 22 with status 2.
        google.sendCommand(23, 4, null);
        assertResult(23, 2, null);
        answer(Activity.RESULT_CANCELED, null);
        assertResult(22, 2, null);

        google.sendCommand(24, 4, null);
        // OK without account extras gives status 4 with code 2.
        answer(Activity.RESULT_OK, new Intent());
        assertResult(24, 4, "{\"code\":2}");

        google.sendCommand(25, 4, json("{\"logout\":true}"));
        assertResult(25, 0, null);
        google.sendCommand(26, 4, json("{\"signout\":true}"));
        assertResult(26, 0, null);

        // Func 3 without params answers status 1 with code 2, and init answers status 4.
        google.sendCommand(27, 3, null);
        assertResult(27, 1, "{\"code\":2}");
        google.sendCommand(28, 3, json("{\"init\":true}"));
        assertResult(28, 4, null);
    }

    @Test
    public void tokenRequestsBeforeAnySenderIdAreAnswered() throws Exception {
        controller = Robolectric.buildActivity(IHEXActivity.class).setup();
        installPlayServices();
        InterfacePlugin google = PluginUtils.loadPlugin("com/velverel/plugin/PluginGooglePlus");
        // Without a SenderId, both init and delete are still answered, each with status 4.
        google.sendCommand(41, 3, json("{\"init\":true}"));
        assertResult(41, 4, null);
        google.sendCommand(42, 3, json("{\"delete\":true}"));
        assertResult(42, 4, null);
    }

    @Test
    public void withoutPlayServicesSignInFailsOrRecoversThroughTheErrorDialog() throws Exception {
        InterfacePlugin google = google(false);
        google.sendCommand(31, 4, null);
        // With no Play services, a plain sign-in fails at once with status 4 and code 1.
        assertResult(31, 4, "{\"code\":1}");

        // With click set, the plugin shows an error dialog whose positive button opens the store
        // page. The looper is idled so that the click's posted work runs. Once Play services
        // exist, the returned result makes the plugin start sign-in again, which answer completes.
        google.sendCommand(32, 4, json("{\"click\":true}"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = activity.getNextStartedActivityForResult().intent;
        assertEquals("market://details?id=com.google.android.gms", store.getDataString());
        installPlayServices();
        activity.receiveResult(store, Activity.RESULT_OK, null);

        answer(Activity.RESULT_OK, new Intent().putExtra("id", "7").putExtra("name", "Again"));
        assertResult(32, 0, "{\"id\":\"7\",\"name\":\"Again\"}");
    }
}
