/* Stand-in for the SmartFox 2X client library, which no package registry serves: only the members this project calls. */
package sfs2x.client;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.BaseRequest;
import sfs2x.client.util.ConfigData;

/**
 * A TCP client on a wire format of its own: each message is one serialized SFSObject. Requests
 * carry "request"; the server's messages carry "event", the name of the event to dispatch, and
 * its arguments under their own keys.
 */
public class SmartFox {
    private final Map<String, List<IEventListener>> listeners = new HashMap<>();
    private Socket socket;
    private ObjectOutputStream out;
    private volatile boolean connected;
    private volatile boolean manual;

    public synchronized void addEventListener(String type, IEventListener listener) {
        listeners.computeIfAbsent(type, k -> new ArrayList<>()).add(listener);
    }

    /**
     * Only host and port of cfg are read; the real client also applies its other settings, such as
     * zone and BlueBox use.
     */
    public void connect(final ConfigData cfg) {
        new Thread(() -> run(cfg), "SmartFox").start();
    }

    private void run(ConfigData cfg) {
        Socket s = new Socket();
        ObjectInputStream in;
        try {
            s.connect(new InetSocketAddress(cfg.getHost(), cfg.getPort()), 5000);
            ObjectOutputStream o = new ObjectOutputStream(s.getOutputStream());
            o.flush();
            in = new ObjectInputStream(s.getInputStream());
            synchronized (this) {
                socket = s;
                out = o;
                manual = false;
                connected = true;
            }
        } catch (IOException e) {
            close(s);
            dispatch("connection", "success", false);
            return;
        }
        // Fired as soon as the socket and streams open; the real client waits for the server's
        // handshake reply first.
        dispatch("connection", "success", true);
        try {
            while (true) {
                ISFSObject msg = (ISFSObject) in.readObject();
                Map<String, Object> args = new HashMap<>();
                for (String key : msg.getKeys()) {
                    args.put(key, msg.get(key).getObject());
                }
                dispatch(new BaseEvent((String) args.remove("event"), args));
            }
        } catch (IOException | ClassNotFoundException e) {
            close(s);
        }
        connected = false;
        // Only "manual" or "unknown" here; the real client also reports reasons such as idle, kick
        // and ban.
        dispatch("connectionLost", "reason", manual ? "manual" : "unknown");
    }

    public boolean isConnected() {
        return connected;
    }

    public synchronized void send(BaseRequest request) {
        try {
            out.writeObject(request.getMessage());
            out.reset();
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Closes the connection; its reader then dispatches "connectionLost" with reason "manual". */
    public synchronized void disconnect() {
        manual = true;
        connected = false;
        close(socket);
    }

    private static void close(Socket s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException ignored) {
        }
    }

    private void dispatch(String type, String key, Object value) {
        dispatch(new BaseEvent(type, new HashMap<>(Collections.singletonMap(key, value))));
    }

    private void dispatch(BaseEvent event) {
        List<IEventListener> targets;
        synchronized (this) {
            targets = new ArrayList<>(listeners.getOrDefault(event.getType(), Collections.emptyList()));
        }
        for (IEventListener listener : targets) {
            try {
                listener.dispatch(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
