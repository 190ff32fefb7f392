/*
 * Each getter opens the private preferences file AllData.MAIN_PREFS and reads one key with a fixed
 * default. Callers therefore always get a value, even before the settings screen has saved
 * anything. Nothing is cached, so every call reflects the value stored at that moment. The
 * defaults set the first-run behaviour: both call screens, number formatting, the back control and
 * full screen are on, blur and the custom background are off.
 */
package com.valbedor.bubble.callscreen.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Readers of AllData.MAIN_PREFS. The switch keys are the ones of res/xml/settings.xml.
 */
public class Preferences {
    private static final String ENABLE_INCOMING = "enable_incoming";
    private static final String ENABLE_OUTGOING = "enable_outgoing";
    private static final String NUMBER_FORMAT = "number_format";
    private static final String BACK_ENABLE = "back_enable";
    private static final String BLUR = "blur";
    private static final String FULL_SCREEN = "full_screen";
    private static final String ANIMATION = "animation";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(AllData.MAIN_PREFS, Context.MODE_PRIVATE);
    }

    public static String getBlockString(Context context) {
        // "" means no number is blocked.
        return prefs(context).getString(AllData.BLOCK_STRING, "");
    }

    /** -1 while no ringtone of the list has been chosen. */
    public static int getSelectedRingtone(Context context) {
        return prefs(context).getInt(AllData.RINGTONE, -1);
    }

    public static boolean isCustomBackgroundChoose(Context context) {
        return prefs(context).getBoolean(AllData.CUSTOM_BACKGROUND, false);
    }

    public static boolean getEnableIncomming(Context context) {
        // Defaults to true, so the incoming screen works before the setting is ever touched.
        return prefs(context).getBoolean(ENABLE_INCOMING, true);
    }

    public static boolean getEnableOutgoing(Context context) {
        return prefs(context).getBoolean(ENABLE_OUTGOING, true);
    }

    public static boolean getNumberFormet(Context context) {
        return prefs(context).getBoolean(NUMBER_FORMAT, true);
    }

    public static boolean getBackEnable(Context context) {
        return prefs(context).getBoolean(BACK_ENABLE, true);
    }

    public static boolean wantBlur(Context context) {
        return prefs(context).getBoolean(BLUR, false);
    }

    public static boolean IsFullScreenActivity(Context context) {
        return prefs(context).getBoolean(FULL_SCREEN, true);
    }

    /** The ListPreference stores its value as a string, "0" to "4". */
    public static int getAnimation(Context context) {
        // The string is parsed on every call; the default "0" gives 0. A stored value that is not
        // an integer makes parseInt throw a NumberFormatException.
        return Integer.parseInt(prefs(context).getString(ANIMATION, "0"));
    }
}
