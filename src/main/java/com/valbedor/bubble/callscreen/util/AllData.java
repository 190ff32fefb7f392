package com.valbedor.bubble.callscreen.util;

public class AllData {
    public static final String MAIN_PREFS = "callscreen_prefs";
    // int: drawable id of the chosen built-in wallpaper
    public static final String CHOOSE_APP_BACKGROUND = "choose_app_background";
    // boolean: true when the gallery picture in TEMP_BG_FILE_NAME is the background
    public static final String CUSTOM_BACKGROUND = "custom_background";
    // int: position of the chosen ringtone
    public static final String RINGTONE = "ringtone";
    // String: blocked numbers, comma separated
    public static final String BLOCK_STRING = "block_string";
    // used as "." + TEMP_FOLDER_NAME on external storage
    public static final String TEMP_FOLDER_NAME = "CallScreen";
    public static final String TEMP_BG_FILE_NAME = "background.jpg";

    /** Base address of the ad server, ending in "/"; set with -Dcallscreen.adlink=... */
    public static String getAdlink() {
        return System.getProperty("callscreen.adlink", "http://localhost:8089/");
    }
}
