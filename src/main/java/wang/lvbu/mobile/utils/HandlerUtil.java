package wang.lvbu.mobile.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts runnables to the main thread, delayed, and takes them back.
 */
public class HandlerUtil {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void runOnUiThreadDelay(Runnable runnable, long delayMillis) {
        HANDLER.postDelayed(runnable, delayMillis);
    }

    public static void removeRunnable(Runnable runnable) {
        HANDLER.removeCallbacks(runnable);
    }
}
