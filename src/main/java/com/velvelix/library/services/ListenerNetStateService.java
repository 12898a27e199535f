/*
 * Watches connectivity and WiFi state changes while the service runs and mirrors them into the
 * static NetWorkUtil.NETWORK and NetWorkUtil.WIFI flags. It also re-broadcasts the changes as the
 * app's NETWORK_CONNECT or NETWORK_DISCONNECT actions. onCreate registers the receiver and
 * onDestroy unregisters it. On Android O and later, each start command briefly posts a foreground
 * notification. The online decision comes from the mobile and WiFi NetworkInfo entries, not from
 * the active network.
 */
package com.velvelix.library.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.velvelix.library.R;
import com.velvelix.library.constants.CoreConstants;
import com.velvelix.library.utils.DateUtils;
import com.velvelix.library.utils.L;
import com.velvelix.library.utils.NetWorkUtil;

/**
 * 网络状态监听
 */
public class ListenerNetStateService extends Service {

    /**
     * num is only written here, and is set back to 0 when the receiver's status update throws.
     */
    private int num = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        //实例化过滤器
        IntentFilter filter = new IntentFilter();
        //添加动作wifi连接状态
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Both actions reach the same handler. If one change fires both while the device is
        // connected, NETWORK_CONNECT is sent twice.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered here and unregistered in onDestroy, so it lives exactly as
        // long as the service.
        registerReceiver(mReceiver, filter);//注册监听
        L.e("main_A", "网络状态——监听：开始");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Android O 及以上启动前台通知
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only from Android O on does the service post the foreground notification. The return
        // value is the superclass default either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setForegroundNotification();//准备开启前台Notification
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void setForegroundNotification() {
        String CHANNEL_ONE_ID = "access_log_channel";
        String CHANNEL_ONE_NAME = "channel_1";

        NotificationChannel notificationChannel = null;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel must exist before a notification built with setChannelId can be shown on
            // O and later. Creating it again with the same id is accepted by NotificationManager.
            notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(notificationChannel);
        }
        Notification notification = new Notification.Builder(this)
                .setChannelId(CHANNEL_ONE_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .build();
        // The notification uses id 1. stopForeground(true) removes it again right away, leaving
        // the service running as an ordinary started service.
        startForeground(1, notification);
        stopForeground(true);
    }

    @Override //取消注册接收器
    public void onDestroy() {
        unregisterReceiver(mReceiver);//解除注册
        Log.e("main_A", "网络状态——监听：结束");
        super.onDestroy();
    }


    /**
     * 监听
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction(); //获取动作属性
            //wifi连接上与否
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) || action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                Log.e("main_A", "------网络状态已经改变------ = " + DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                // getNetworkInfo may return null for a type the device lacks; such a type counts as
                // not connected.
                NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); //获取 NetworkInfo 对象
                NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); //获取 NetworkInfo 对象
                NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();

                try {
                    // activeNetInfo is null when no network is active. The catch then logs a
                    // connection error instead of ending the handler.
                    Log.e("main_A", "是否连接：" + activeNetInfo.isConnected());
                } catch (Exception e) {
                    Log.e("main_A", "连接异常");
                }

                try {
                    // Either WiFi or mobile being connected counts as online; WIFI tells whether
                    // WiFi itself is connected.
                    if ((wifi != null && wifi.isConnected()) || (gprs != null && gprs.isConnected())) { //网络连接状态
                        // The connect broadcast is sent before NETWORK and WIFI are set. For
                        // example, with WiFi off and mobile connected, the result is NETWORK true
                        // and WIFI false.
                        sendNetworkConnectBroadcast(context);
                        NetWorkUtil.NETWORK = true;
                        NetWorkUtil.WIFI = wifi != null && wifi.isConnected();
                    } else { //网络没连接状态
                        NetWorkUtil.WIFI = false;
                        // A disconnect is announced only for CONNECTIVITY_ACTION. A WiFi radio
                        // state change alone while offline updates the flags without sending any
                        // broadcast.
                        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                            sendNetworkDisconnectBroadcast(context);
                        }
                        NetWorkUtil.NETWORK = false;
                        Log.e("main_AB", "没有可用网络 = " + DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + " wifiStatus = " + wifi.getState() + " mobileStatus" + gprs.getState() + " action = " + action);
                    }
                } catch (Exception e) {
                    // Any exception during the update leaves NETWORK marked offline and resets
                    // num.
                    NetWorkUtil.NETWORK = false;
                    ListenerNetStateService.this.num = 0;
                }
            }
        }
    };

    private void sendNetworkDisconnectBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(CoreConstants.NETWORK_DISCONNECT);
        // The receiver's context is wrapped, and an intent carrying only the NETWORK_DISCONNECT
        // action is sent.
        ContextWrapper mContext = new ContextWrapper(context);
        mContext.sendBroadcast(intent);
    }

    private void sendNetworkConnectBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(CoreConstants.NETWORK_CONNECT);
        ContextWrapper mContext = new ContextWrapper(context);
        mContext.sendBroadcast(intent);
    }
}
