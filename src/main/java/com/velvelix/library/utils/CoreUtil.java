/*
 * Keeps a static, ordered list of activities that callers register and unregister. Exit,
 * finish-all and top or bottom lookups all read or clear this list, and nothing here synchronizes
 * access to it. Separately, it shows a progress dialog and checks whether a named process is
 * running in the foreground.
 */
package com.velvelix.library.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * <pre>
 *     desc   : Activity的相关工具类
 * </pre>
 */
public class CoreUtil {
    /**
     * Insertion order is the stack order: index 0 is the bottom and the last index is the top.
     * With [A, B, C], getTopActivity returns C and getBottomActivity returns A.
     */
    public static final List<Activity> ALL_ACTIVITY = new ArrayList<>();

    /**
     * 添加 Activity
     *
     * @param activity activity
     */
    public static void addAppActivity(Activity activity) {
        // The contains check keeps each activity in the list at most once. Adding an activity
        // again therefore does not move it to the top.
        if (!ALL_ACTIVITY.contains(activity)) {
            ALL_ACTIVITY.add(activity);
        }
    }

    /**
     * 移除 Activity
     *
     * @param activity activity
     */
    public static void removeAppActivity(Activity activity) {
        if (ALL_ACTIVITY.contains(activity)) {
            ALL_ACTIVITY.remove(activity);
        }
    }

    /**
     * 销毁所有的activity并结束进程
     */
    public static void exitApp(Context context) {
        //销毁所有的activity
        L.e("--- 销毁 Activity size--->>:" + ALL_ACTIVITY.size());
        // Activities that are already finishing are skipped. The list is then cleared and the
        // process is killed, so no code after this call runs.
        for (Activity activity : ALL_ACTIVITY) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        ALL_ACTIVITY.clear();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    public static void printAllActivity() {
        int i = 0;
        for (Activity activity : ALL_ACTIVITY) {
            i++;
            Log.e("mainVBN", "activity_" + i + " = " + activity);
        }
    }

    /**
     * 通过这次清除所有的activity
     */
    public static void killAllActivity() {
        // The activities are finished from a copy, so ALL_ACTIVITY is not iterated while they are
        // being finished. Null entries are skipped in both passes.
        Stack<Activity> mCurrentActivityStack = new Stack<>();
        for (int i = 0; i < ALL_ACTIVITY.size(); i++) {
            if (ALL_ACTIVITY.get(i) != null) {
                mCurrentActivityStack.add(ALL_ACTIVITY.get(i));
            }
        }
        for (int j = 0; j < mCurrentActivityStack.size(); j++) {
            if (mCurrentActivityStack.get(j) != null) {
                mCurrentActivityStack.get(j).finish();
            }
        }
        ALL_ACTIVITY.clear();
        mCurrentActivityStack.clear();
    }

    /**
     * 显示 等待进度条
     *
     * @param context 上下文
     * @param text    要展示的文本
     * @return dialog
     */
    public static ProgressDialog showProgressDialog(Context context, String text) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(text);
        dialog.show();
        return dialog;
    }

    /**
     * 获取栈顶Activity
     *
     * @return topActivity
     */
    public static Activity getTopActivity() {
        if (ALL_ACTIVITY != null && ALL_ACTIVITY.size() > 0) {
            return ALL_ACTIVITY.get(ALL_ACTIVITY.size() - 1);
        }
        return null;
    }

    /**
     * 获取栈底Activity
     *
     * @return bottomActivity
     */
    public static Activity getBottomActivity() {
        if (ALL_ACTIVITY != null && ALL_ACTIVITY.size() > 0) {
            return ALL_ACTIVITY.get(0);
        }
        return null;
    }

    /**
     * 将栈顶Activity从列表中删除
     */
    public static void killTopActivity() {
        if (ALL_ACTIVITY != null && ALL_ACTIVITY.size() > 0) {
            // This only removes the top entry from the list; the activity itself is not finished.
            removeAppActivity(ALL_ACTIVITY.get(ALL_ACTIVITY.size() - 1));
        }
    }

    /**
     * 判断指定进程是否在前台
     *
     * @return 是否在前台
     */
    public static boolean isTopActivity(Context context, String packageName) {

        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null on some platform versions.
        if (appProcesses == null || appProcesses.size() == 0) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Matching is by process name, which for an app's default process equals its package
            // name. The importance must be exactly IMPORTANCE_FOREGROUND; visible or service
            // levels return false.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
