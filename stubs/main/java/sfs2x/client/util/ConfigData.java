/* Stand-in for the SmartFox 2X client library, which no package registry serves: only the members this project calls. */
package sfs2x.client.util;

/** Connection settings. The BlueBox HTTP fallback is kept here but not stood in for. */
public class ConfigData {
    /**
     * Unset, host is null and port 0 in this stub, while the library's ConfigData starts from its
     * own default host and port.
     */
    private String host;
    private int port;
    private String zone;
    private int httpPort;
    private boolean useBBox;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * The zone is only stored here; nothing in this stub reads it back.
     */
    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setHttpPort(int httpPort) {
        this.httpPort = httpPort;
    }

    public void setUseBBox(boolean useBBox) {
        this.useBBox = useBBox;
    }
}
