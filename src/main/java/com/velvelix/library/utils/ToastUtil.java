/*
 * Shows short Toast messages through the given Context; each call builds and shows a new Toast.
 */
package com.velvelix.library.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class ToastUtil {

    /**
     * 短时间显示一条提示
     */
    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
