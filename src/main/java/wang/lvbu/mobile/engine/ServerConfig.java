package wang.lvbu.mobile.engine;

/**
 * Where the app's servers are. Every address is read from a Java system property each time it is
 * asked for, with a default on this machine, so a test can point the app at a server it started:
 * lvbu.server (HTTP root), lvbu.ws (web-service root, defaults to the HTTP root) and lvbu.mqtt
 * (MQTT broker URI). Both nodes use the same addresses; RELEASE and DEBUG differ only in the IoT
 * product keys and secrets.
 */
public class ServerConfig {

    public enum Mode {
        RELEASE, DEBUG
    }

    /**
     * Set by the login screen's radio buttons; App restores it from the saved app version.
     */
    public static Mode USE_SERVER_MODE = Mode.RELEASE;

    /**
     * Root of the HTTP api, always ending in "/".
     */
    public static String getServerRoot() {
        return withSlash(System.getProperty("lvbu.server", "http://127.0.0.1:8080/"));
    }

    /**
     * Root of the SOAP web services (WebServices/*.asmx), always ending in "/".
     */
    public static String getWsServerRoot() {
        return withSlash(System.getProperty("lvbu.ws", getServerRoot()));
    }

    /**
     * MQTT broker URI, e.g. ssl://127.0.0.1:8883.
     */
    public static String getMqttServer() {
        return System.getProperty("lvbu.mqtt", "ssl://127.0.0.1:8883");
    }

    public static String getProductKey() {
        return USE_SERVER_MODE == Mode.DEBUG ? "lvbuDebugPk" : "lvbuReleasePk";
    }

    public static String getProductSecret() {
        return USE_SERVER_MODE == Mode.DEBUG ? "lvbuDebugProductSecret" : "lvbuReleaseProductSecret";
    }

    public static String getProductKeyShanghai() {
        return USE_SERVER_MODE == Mode.DEBUG ? "lvbuDebugPkSh" : "lvbuReleasePkSh";
    }

    public static String getProductSecretShanghai() {
        return USE_SERVER_MODE == Mode.DEBUG ? "lvbuDebugProductSecretSh" : "lvbuReleaseProductSecretSh";
    }

    private static String withSlash(String root) {
        return root.endsWith("/") ? root : root + "/";
    }
}
