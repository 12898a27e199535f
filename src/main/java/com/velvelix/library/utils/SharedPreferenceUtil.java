/*
 * Stores and reads single values in one private preferences file, choosing the typed
 * SharedPreferences call from the runtime type of the value or of the default. put and get must
 * use the same type for a key. get picks its getter from the default's type, so reading an Integer
 * key with a String default makes SharedPreferences throw ClassCastException.
 */
package com.velvelix.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地数据保存工具：所有键值存放在同一个 SharedPreferences 文件中
 */
public class SharedPreferenceUtil {

    /**
     * 保存的文件名
     */
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences getSp(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据，保存的类型跟随 value 的类型；其他类型按 toString 保存
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type is written as its string form: a Double of 1.5 becomes "1.5" and must
            // be read back with a String default.
            editor.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get sees the new value.
        editor.apply();
    }

    /**
     * 读取数据，读取的类型跟随默认值的类型；没有保存过时返回默认值
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getSp(context);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // This fallback casts the default to String, so only a String or null default may reach
        // it. A null default returns null when the key is missing.
        return sp.getString(key, (String) defaultObject);
    }
}
