/*
 * Wraps named SharedPreferences files behind static get and put. getInstance has to run once
 * first, because its constructor sets the shared static context that every call reads. get picks
 * the typed getter from the default's class, and put picks the typed setter from the value's
 * class. Anything else is stored and read as text.
 */
package com.melmevia.gamehall.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences by file name; a value's type follows the default (get) or the value (put).
 */
public class SpStore {
    private static SpStore instance;
    /**
     * Set only by the constructor. get and put fail until getInstance has run once.
     */
    private static Context context;

    private SpStore(Context context) {
        SpStore.context = context.getApplicationContext();
    }

    public static SpStore getInstance(Context context) {
        if (instance == null) {
            synchronized (SpStore.class) {
                // The double check builds the instance once. Contexts passed to later calls are
                // ignored.
                if (instance == null) {
                    instance = new SpStore(context);
                }
            }
        }
        return instance;
    }

    private static SharedPreferences preferences(String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static Object get(String file, String key, Object defaultValue) {
        SharedPreferences sp = preferences(file);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A null or String default, or any other type such as a Double 1.5, reads the value as a
        // String, using the default's text ("1.5") when the key is absent.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static void put(String file, String key, Object value) {
        SharedPreferences.Editor editor = preferences(file).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Types without their own branch, such as Double, are saved as their toString text, so
            // they come back only through a String default.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory values at once and writes the file in the background.
        editor.apply();
    }
}
