package dj.dd.electricscreen.api;

import java.util.ArrayList;

import dj.dd.electricscreen.config.AppConfig;

/**
 * The app list from the app-list server, kept for the whole process. Index n of each list
 * describes the same app.
 */
public class AppData {

    public static final ArrayList<String> iconLinks = new ArrayList<String>();
    public static final ArrayList<String> appNames = new ArrayList<String>();
    public static final ArrayList<String> appLinks = new ArrayList<String>();
    /** This app's id on the app-list server. */
    public static String appId = AppConfig.packageName;
}
