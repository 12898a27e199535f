package wang.lvbu.mobile.utils;

import android.util.Log;

/**
 * Debug log of the BLE/MQTT and start-up flow under one tag.
 */
public class LogUtils {

    private static final String TAG = "zxyLog";

    public static void zxyLog(String msg) {
        Log.d(TAG, msg);
    }
}
