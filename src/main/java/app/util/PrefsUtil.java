/*
 * Every read and write opens the same private preferences file by name. Writes use apply, so reads
 * see the new value at once while the disk write happens in the background.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.HashMap;

/**
 * The app's one SharedPreferences file. Strings read as "" and numbers and flags as 0/false when
 * absent; objects (the file_data map) are kept as JSON and read back as a HashMap, null when absent.
 */
public class PrefsUtil {
    private static final String NAME = "inkjet";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file to this app.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        // A missing key reads as 0; use getIntOrDefault when 0 is a real value.
        return getIntOrDefault(context, key, 0);
    }

    public static int getIntOrDefault(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putFloat(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }

    public static Object getObject(Context context, String key) {
        String json = prefs(context).getString(key, null);
        // Parsed into an untyped HashMap, so Gson turns JSON numbers into Double and strings stay
        // String; callers cast the values themselves.
        return json == null ? null : new Gson().fromJson(json, HashMap.class);
    }

    public static void putObject(Context context, String key, Object value) {
        // Stored as a JSON string under key, replacing any earlier value.
        prefs(context).edit().putString(key, new Gson().toJson(value)).apply();
    }
}
