/*
 * Stores the Application passed to init and serves it to the string and string-array lookups.
 * Every accessor goes through getApp, so init must run before any of them is called.
 */
package com.velvelix.library;

import android.annotation.SuppressLint;
import android.app.Application;

import androidx.annotation.ArrayRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public class Util {
    @SuppressLint("StaticFieldLeak")
    private static Application sApp;

    /**
     * 初始化工具类
     *
     * @param app 应用
     */
    public static void init(@NonNull final Application app) {
        Util.sApp = app;
    }

    /**
     * 获取应用的上下文
     *
     * @return 应用的上下文
     */
    public static Application getApp() {
        // Throws instead of returning null when init was never called, so getS and getSA fail
        // right away in that case.
        if (sApp != null) return sApp;
        throw new NullPointerException("u should init first");
    }

    public static String getS(@StringRes int strId) {
        return getApp().getString(strId);
    }

    public static String[] getSA(@ArrayRes int arrId) {
        return getApp().getResources().getStringArray(arrId);
    }
}
