/*
 * Drives one full session in script order: launch the activity, connect, log in and send over slot
 * 0, sign in through the Google plugin, then hold a plugin result across a pause. Each step waits
 * on NativeGame for its callback before the next step starts.
 */
package com.velverel.game;

import com.velverel.koz.NetController;
import com.velverel.plugin.InterfacePlugin;
import com.velverel.plugin.PluginUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.GameServer;
import stubs.NativeGame;

/**
 * Starts the game under Robolectric beside the stand-in game server and plays the native game's
 * part, printing each callback that reaches the native side. Run by the README's start command,
 * not by the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    private static void step(String what) {
        System.out.println("game -> " + what);
    }

    @Test
    public void run() throws Exception {
        // Try-with-resources closes the server even when a step fails.
        try (GameServer server = new GameServer("afk")) {
            step("start IHEXActivity");
            ActivityController<IHEXActivity> controller = Robolectric.buildActivity(IHEXActivity.class).setup();

            step("connect slot 0 to the game server on 127.0.0.1:" + server.getPort());
            NetController.doConnect(0, "127.0.0.1", server.getPort(), 0, "afk");
            NativeGame.awaitResponse(0, "connection");
            step("log in as player1");
            // Extra data is a flat list of triples, each a name, a type code and a value; here
            // level uses type 1, an int.
            NetController.doLogin(0, "player1", "", "afk", "[\"level\",1,12]");
            NativeGame.awaitResponse(0, "login");
            step("send the extension command hello");
            // Type 2 carries 5000000000, which does not fit in an int, beside a string of type 3.
            NetController.doSend(0, "hello", "[\"greeting\",3,\"hi\",\"gold\",2,5000000000]");
            NativeGame.awaitResponse(0, "extensionResponse");

            step("load PluginGooglePlus, give it a SenderId and ask it to sign in");
            InterfacePlugin google = PluginUtils.loadPlugin("com/velverel/plugin/PluginGooglePlus");
            google.changeConfigs(new JSONObject().put("SenderId", "1234"));
            google.sendCommand(1, 4, new JSONObject());
            NativeGame.awaitResult(1);

            step("pause, resume and finish the activity");
            controller.pause();
            // The result is posted while the activity is paused and is only expected after resume,
            // when the held GL work replays.
            PluginUtils.onPluginResultAsync(2, 0, "{\"held\":\"while paused\"}");
            controller.resume();
            NativeGame.awaitResult(2);
            controller.pause().stop().destroy();
        }
    }
}
