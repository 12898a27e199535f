/*
 * Stand-in for JPush's JPushInterface (the JPush push SDK can't be had here).
 * No push service is contacted: it records the alias and tags the app sets (null leaves the
 * current value unchanged) and answers the callback with success (code 0) on the main looper.
 * init only marks the stand-in started; onResume/onPause only count the visible screens.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    /** The alias last set (null until one is set). */
    public static volatile String alias;
    /** The tags last set (empty until some are set). */
    public static volatile Set<String> tags = Collections.emptySet();
    /** How many screens are resumed (onResume minus onPause). */
    public static volatile int resumedCount;

    /** True once the application has called init. */
    public static volatile boolean initialized;

    public static void init(Context context) {
        initialized = true;
    }

    public static void onResume(Context context) {
        resumedCount++;
    }

    public static void onPause(Context context) {
        if (resumedCount > 0) resumedCount--;
    }

    public static void setAliasAndTags(Context context, final String newAlias, final Set<String> newTags,
                                       final TagAliasCallback callback) {
        if (newAlias != null) alias = newAlias;
        if (newTags != null) tags = Collections.unmodifiableSet(new LinkedHashSet<>(newTags));
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, newAlias, newTags);
            }
        });
    }
}
