/*
 * Reads and writes the app's settings in the package's default SharedPreferences. Each getter
 * falls back to a default when the key has never been saved: false for booleans, blur1 for the
 * background. Each save uses apply(), so a read made right after a save already sees the new
 * value.
 */
package syvinor.com.control.panel.os11.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import syvinor.com.control.panel.os11.R;

/**
 * Reads and writes the app's settings under the keys of Constants.Preferences.
 */
public class PreferenceUtils {

    /**
     * Every method goes through here, so all settings share one preferences file.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The saved background drawable id; the first of the twelve where none is saved.
     */
    public static int getBackgroundResource(Context context) {
        return prefs(context).getInt(Constants.Preferences.PANEL_BACKGROUND, R.drawable.blur1);
    }

    public static void saveBackground(int resId, Context context) {
        prefs(context).edit().putInt(Constants.Preferences.PANEL_BACKGROUND, resId).apply();
    }

    /**
     * Reads false until something is saved, so on a first launch the service counts as off.
     */
    public static boolean getServiceState(Context context) {
        return getBoolean(Constants.Preferences.SERVICE_STATE, context);
    }

    public static void saveServiceState(boolean state, Context context) {
        saveBoolean(Constants.Preferences.SERVICE_STATE, state, context);
    }

    public static boolean getBoolean(String key, Context context) {
        return prefs(context).getBoolean(key, false);
    }

    /**
     * apply() changes the in-memory values at once and writes them to disk in the background.
     */
    public static void saveBoolean(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
