/*
 * Holds network status flags that other code writes and reads, and checks live connectivity
 * through ConnectivityManager.
 */
package com.velvelix.library.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态：NETWORK / WIFI 由 ListenerNetStateService 在网络变化时更新，isNetworkAvailable 直接查询系统
 */
public class NetWorkUtil {

    /**
     * 是否有网络。注册监听时系统会立刻送来当前的网络状态，在那之前按有网处理
     */
    public static boolean NETWORK = true;

    /**
     * 是否连上了 WiFi
     */
    public static boolean WIFI = false;

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, which counts as
        // offline. A network that exists but is still connecting also counts as offline.
        return info != null && info.isConnected();
    }
}
