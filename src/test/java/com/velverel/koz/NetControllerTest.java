/*
 * Robolectric tests of NetController against a local game server. They cover connection, login and
 * extension events reaching native code as JSON on the GL thread, login error codes, dead or
 * unused slots, and conversion between typed triples and SFS objects in both directions. Each test
 * starts a fresh activity, server and NativeGame record.
 */
package com.velverel.koz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.velverel.game.IHEXActivity;

import java.net.ServerSocket;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.GameServer;
import stubs.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class NetControllerTest {
    private static final String HOST = "127.0.0.1";
    private ActivityController<IHEXActivity> controller;
    private GameServer server;

    @Before
    public void launch() throws Exception {
        controller = Robolectric.buildActivity(IHEXActivity.class).setup();
        server = new GameServer("afk");
        NativeGame.clear();
    }

    @After
    public void finish() throws Exception {
        // Only slots 0 and 1 are ever connected here, so destroying just those leaves the next
        // test with no live connection.
        NetController.destroyInstance(0);
        NetController.destroyInstance(1);
        server.close();
        controller.pause().stop().destroy();
    }

    /** The JSON that native code got for the next event of that type on slot idx, from the GL thread. */
    private static JSONObject response(int idx, String eventType) throws Exception {
        NativeGame.Call call = NativeGame.awaitResponse(idx, eventType);
        // Events must come from the GL thread; args[1] names the event and args[2] holds its JSON.
        assertTrue(call.thread.startsWith("GLThread"));
        return new JSONObject((String) call.args[2]);
    }

    private void connect(int idx) throws Exception {
        NetController.doConnect(idx, HOST, server.getPort(), 0, "afk");
        assertTrue(response(idx, "connection").getBoolean("success"));
        assertTrue(NetController.isConnected(idx));
    }

    @Test
    public void connectLoginSendAndDisconnect() throws Exception {
        connect(0);
        NetController.doLogin(0, "alice", "pw", "afk", "[\"lv\",1,3]");
        // The login reply carries params lv 3, matching the triple lv, 1, 3 that was sent.
        assertEquals("{\"type\":\"login\",\"cmd\":\"login\",\"params\":{\"lv\":3}}", response(0, "login").toString());

        NetController.doSend(0, "hello", "[\"n\",3,\"hi\",\"on\",4,true]");
        // Type 3 sends a string and type 4 a boolean, so n comes back as hi and on as true.
        assertEquals("{\"type\":\"extension\",\"cmd\":\"hello\",\"params\":{\"n\":\"hi\",\"on\":true}}",
                response(0, "extensionResponse").toString());

        NetController.doDisconnect(0);
        assertFalse(NetController.isConnected(0));
        assertEquals("{\"type\":\"connection_lost\",\"reason\":\"manual\"}", response(0, "connectionLost").toString());
    }

    @Test
    public void loginErrorsTwoDropsTheConnectionAndSixKeepsIt() throws Exception {
        connect(0);
        // Zone other is refused with error 2, and that error also drops the connection.
        NetController.doLogin(0, "bob", "", "other", null);
        JSONObject refused = response(0, "loginError");
        assertEquals("login_error", refused.getString("type"));
        assertEquals("2", refused.getJSONObject("params").getString("errorMessage"));
        assertFalse(NetController.isConnected(0));

        connect(0);
        NetController.doLogin(0, "bob", "", "afk", null);
        response(0, "login");
        // A second slot logging in as the same user gets error 6 but stays connected.
        connect(1);
        NetController.doLogin(1, "bob", "", "afk", null);
        assertEquals("6", response(1, "loginError").getJSONObject("params").getString("errorMessage"));
        assertTrue(NetController.isConnected(1));
    }

    @Test
    public void failedConnectsEmptySlotsAndDestroyedSlots() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port, and closing it leaves nothing listening there, so the
        // connect must fail.
        try (ServerSocket probe = new ServerSocket(0)) {
            closedPort = probe.getLocalPort();
        }
        NetController.doConnect(1, HOST, closedPort, 0, "afk");
        assertFalse(response(1, "connection").getBoolean("success"));
        assertFalse(NetController.isConnected(1));

        // Slot 5 was never connected: login, send and disconnect return without throwing, and the
        // slot stays disconnected.
        NetController.doLogin(5, "carol", "", "afk", null);
        NetController.doSend(5, "hello", null);
        NetController.doDisconnect(5);
        assertFalse(NetController.isConnected(5));

        connect(0);
        // Destroying a connected slot reports connectionLost with reason manual.
        NetController.destroyInstance(0);
        assertFalse(NetController.isConnected(0));
        assertEquals("manual", response(0, "connectionLost").getString("reason"));
        // A send on the destroyed slot must produce no extensionResponse; the 300 ms sleep gives a
        // stray reply time to arrive.
        NetController.doSend(0, "hello", null);
        Thread.sleep(300);
        assertTrue(NativeGame.calls().stream().noneMatch(call -> call.args[1].equals("extensionResponse")));
    }

    @Test
    public void triplesBecomeSFSDataAndSFSDataBecomesJson() {
        // Traced: types 1 to 4 give int, long, string and boolean, and type 5 takes a JSON object
        // or nested triples; the unknown type 9 and the null n are dropped. ia becomes an
        // INT_ARRAY of 1, 0, 2, with a turned to 0 and 2.7 cut to 2. sa keeps s, the object, [t]
        // and the long, but loses [2,3] and null.
        ISFSObject sfs = NetController.getSFSObject("[\"i\",1,5, \"l\",2,12345678901, \"s\",3,\"x\", \"b\",4,true,"
                + " \"o\",5,{\"d\":2.5,\"a\":[1,2],\"n\":null}, \"t\",5,[\"e\",1,7], \"u\",9,0,"
                + " \"ia\",6,[1,\"a\",2.7], \"sa\",6,[\"s\",{\"k\":1},[2,3],[\"t\"],null,12345678901]]");
        assertEquals("{\"i\":5,\"l\":12345678901,\"s\":\"x\",\"b\":true,\"o\":{\"d\":2.5,\"a\":[1,2]},"
                + "\"t\":{\"e\":7},\"sa\":[\"s\",{\"k\":1},[\"t\"],12345678901]}", NetController.getJsonFromSFS(sfs));
        assertEquals(SFSDataType.INT_ARRAY, sfs.get("ia").getTypeId());
        assertEquals(List.of(1, 0, 2), sfs.get("ia").getObject());

        ISFSObject small = SFSObject.newInstance();
        small.putByte("by", (byte) 7);
        small.putFloat("f", 1.5f);
        // Byte and float values read back as the plain JSON numbers 7 and 1.5.
        assertEquals("{\"by\":7,\"f\":1.5}", NetController.getJsonFromSFS(small));

        // A null input, a triple missing its value and an object triple whose value is 3 all yield
        // an empty object.
        assertEquals("{}", NetController.getJsonFromSFS(NetController.getSFSObject(null)));
        assertEquals("{}", NetController.getJsonFromSFS(NetController.getSFSObject("[\"i\",1]")));
        assertEquals("{}", NetController.getJsonFromSFS(NetController.getSFSObject("[\"o\",5,3]")));
    }
}
