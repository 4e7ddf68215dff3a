/* Stand-in for the game's SmartFox 2X server, for one zone on a loopback port. It speaks the wire
 * format of the client stand-in (one serialized SFSObject a message): a login to another zone is
 * refused with "2", a user name logged in on another connection with "6", any other login is
 * answered with its own params as data, and an extension request with the same cmd and params. */
package stubs;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameServer implements Closeable {
    private final String zone;
    private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final Map<String, Socket> users = new ConcurrentHashMap<>();

    public GameServer(String zone) throws IOException {
        this.zone = zone;
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket), "GameServer connection").start();
                }
            } catch (IOException closed) {
            }
        }, "GameServer");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void serve(Socket socket) {
        String user = null;
        try (Socket s = socket) {
            ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
            out.flush();
            ObjectInputStream in = new ObjectInputStream(s.getInputStream());
            while (true) {
                ISFSObject request = (ISFSObject) in.readObject();
                ISFSObject reply = SFSObject.newInstance();
                if (request.getUtfString("request").equals("login")) {
                    String name = request.getUtfString("userName");
                    String error = null;
                    if (!zone.equals(request.getUtfString("zone"))) {
                        error = "2";
                    } else if (users.putIfAbsent(name, s) != null && users.get(name) != s) {
                        error = "6";
                    }
                    if (error != null) {
                        reply.putUtfString("event", "loginError");
                        reply.putUtfString("errorMessage", error);
                    } else {
                        user = name;
                        reply.putUtfString("event", "login");
                        reply.putSFSObject("data", request.getSFSObject("params"));
                    }
                } else {
                    // Any request that is not a login is echoed back, even on a connection that
                    // has not logged in, unlike a SmartFox server, which takes extension requests
                    // only from logged-in users.
                    reply.putUtfString("event", "extensionResponse");
                    reply.putUtfString("cmd", request.getUtfString("cmd"));
                    reply.putSFSObject("params", request.getSFSObject("params"));
                }
                out.writeObject(reply);
                out.reset();
                out.flush();
            }
        } catch (IOException | ClassNotFoundException closed) {
        } finally {
            if (user != null) {
                users.remove(user, socket);
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
