package dj.dd.electricscreen.config;

/**
 * App-wide constants, and the screen size that MainActivity writes on each onCreate.
 */
public class AppConfig {

    public static final String packagePrefix = "dj.dd.electricscreen.";
    public static final String packageName = "dj.dd.electricscreen";
    public static int screenWidth, screenHeight;
    /**
     * Base URL of the app-list server. The system property "appListServer" sets it; the default is
     * the stand-in in stubs/server on this machine.
     */
    public static String appListServerUrl = System.getProperty("appListServer", "http://localhost:8765");
    public static String privacyPolicyUrl = appListServerUrl + "/privacy_policy.html";
}
