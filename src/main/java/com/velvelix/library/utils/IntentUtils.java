/*
 * Starts activities through the given Context, either from a class or from a prepared Intent.
 */
package com.velvelix.library.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 页面跳转
 */
public class IntentUtils {

    /**
     * 打开指定的 Activity
     */
    public static void startActivity(Context context, Class<?> cls) {
        // Adds no flags to the Intent, so a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
        // which the caller can set through the Intent overload.
        context.startActivity(new Intent(context, cls));
    }

    /**
     * 按已经准备好的 Intent 跳转
     */
    public static void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
