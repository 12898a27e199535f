/*
 * Converts dp to pixels and reads the screen size, taking both from the resources' DisplayMetrics.
 */
package com.velvelix.library.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * 尺寸换算与屏幕大小
 */
public class DensityUtil {

    /**
     * dp 转 px
     */
    public static float dp2px(Context context, float dp) {
        // Multiplies by the display density: 60 dp at density 2.0 gives 120.0. Callers that cast
        // to int drop any fraction.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * 屏幕宽度，单位 px
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度，单位 px
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
