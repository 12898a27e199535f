/*
 * Thin wrappers over android.util.Log. One-argument forms log under the fixed tag KEY, and
 * two-argument forms use the caller's tag. Each calls toString on the message, so a null message
 * throws NullPointerException.
 */
package com.velvelix.library.utils;

import android.util.Log;

/**
 * 控制台打印
 */
public class L {

    private static final String KEY = "Qing";

    public static void i(Object message) {
        Log.i(KEY, message.toString());
    }

    public static void e(Object message) {
        Log.e(KEY, message.toString());
    }

    public static void d(Object message) {
        Log.d(KEY, message.toString());
    }

    public static void w(Object message) {
        Log.w(KEY, message.toString());
    }

    public static void w(Object message, Throwable thrown) {
        Log.w(KEY, message.toString(), thrown);
    }

    public static void i(String key, Object message) {
        Log.i(key, message.toString());
    }

    public static void d(String key, Object message) {
        Log.d(key, message.toString());
    }

    public static void e(String key, Object message) {
        Log.e(key, message.toString());
    }

    public static void v(String key, Object message) {
        Log.v(key, message.toString());
    }

    /**
     * Logs at error level under the tag "TAG", with a fixed prefix placed before the message.
     */
    public static void z(Object message) {
        e("TAG", "devuser：" + message);
    }
}
