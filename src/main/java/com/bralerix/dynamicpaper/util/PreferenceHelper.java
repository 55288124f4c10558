/*
 * Static wrappers for one boolean in a private SharedPreferences file named by the caller; nothing
 * is cached between calls.
 */
package com.bralerix.dynamicpaper.util;

import android.content.Context;

/**
 * Reads and writes one value in the named SharedPreferences file.
 */
public class PreferenceHelper {

    public static boolean get(Context context, String file, String key, boolean defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void put(Context context, String file, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a get right after
        // put already sees the value.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
