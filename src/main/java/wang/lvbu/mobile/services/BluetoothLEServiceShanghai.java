/*
 * Runs as an Android service that talks to a motor over BLE GATT, MQTT or HTTP, watches the
 * accelerometer for a shake-to-unlock gesture, and polls an unread-feedback count. Commands go
 * through sendCommand, which uses Bluetooth when the stored connect state is CONNECTED and MQTT
 * otherwise. Each send puts a MotorCommandSend, keyed by the first 18 characters of the content,
 * into the shared static motorCommandList. The sender then polls that list until
 * doBluetoothMessage or an MQTT messageArrived callback fills in the answer, or until a timeout.
 * Almost all state is static and set up in onCreate, so the static entry points depend on the
 * service having been created. Connection state is kept through BaseActivity preferences and
 * announced with broadcasts limited to this package.
 */
package wang.lvbu.mobile.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.google.gson.Gson;
import com.velvelix.library.utils.CoreUtil;
import com.velvelix.library.utils.DateUtils;
import com.velvelix.library.utils.SharedPreferenceUtil;
import com.velvelix.library.utils.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import javax.net.ssl.SSLSocketFactory;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.activity.App;
import wang.lvbu.mobile.activity.BaseActivity;
import wang.lvbu.mobile.bean.JsonMotor;
import wang.lvbu.mobile.bean.MotorCommandSend;
import wang.lvbu.mobile.bean.MotorInfo;
import wang.lvbu.mobile.bean.SendCommandResult;
import wang.lvbu.mobile.engine.ServerConfig;
import wang.lvbu.mobile.http.HttpHelp;
import wang.lvbu.mobile.manager.ThreadPool;
import wang.lvbu.mobile.mqtt.bean.DeviceInfo;
import wang.lvbu.mobile.mqtt.interf.DeviceInfoEnum;
import wang.lvbu.mobile.mqtt.util.AiotMqttOption;
import wang.lvbu.mobile.mqtt.util.CommUtil;
import wang.lvbu.mobile.mqtt.util.Md5;
import wang.lvbu.mobile.utils.CommonUtil;
import wang.lvbu.mobile.utils.HandlerUtil;
import wang.lvbu.mobile.utils.LogUtils;
import wang.lvbu.mobile.utils.StringHelper;

/**
 * The class needs API 18 because the BLE scan and GATT calls used throughout, such as startLeScan
 * and connectGatt, first appear at that level.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothLEServiceShanghai extends Service {

    //蓝牙
    public static final int VALUE_BLUETOOTH_COMMAND_OVERTIME=5000;
    /**
     * Age limit used by isMotorCommandExist: a pending entry older than 60000 ms counts as stale
     * and is removed, so a repeated key is blocked for at most one minute.
     */
    public static final int VALUE_BLUETOOTH_COMMAND_KEEP=60*1000;//1分钟
    /**
     * onCreate compares the running SDK with this level; below it no adapter, scan callback or
     * GATT callback is created.
     */
    private static final int SDK_INT_BLE = Build.VERSION_CODES.JELLY_BEAN_MR2;//蓝牙最低支持版本
    /**
     * Becomes true only when the BLE feature exists and an adapter was obtained; connect() refuses
     * to start while it is false.
     */
    private static boolean mBLESupport = false;//是否支持蓝牙
    /**
     * Static so the static connect, send and close methods can use the adapter that onCreate
     * obtained.
     */
    private static BluetoothAdapter mBluetoothAdapter;
    /**
     * Null means there is no GATT client: close() and the failure branch of
     * onConnectionStateChange reset it, and getBluetoothState reports from it.
     */
    private static BluetoothGatt mBluetoothGatt;
    /**
     * Created in onCreate only when BLE is supported; connect() starts a scan with it and
     * disConnect() stops that scan.
     */
    private static BluetoothAdapter.LeScanCallback mLeScanCallback;
    /**
     * Created in onCreate for API 18 and above and passed to connectGatt, so every connection
     * reports through this single callback.
     */
    private static BluetoothGattCallback mGattCallback;
    //服务、写，读，
    private static final UUID UUID_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    /**
     * Characteristic that sendCommandByBluetooth and sendDataByBluetooth write framed command
     * bytes to.
     */
    private static final UUID UUID_WRITE = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * Characteristic whose notifications are switched on in onServicesDiscovered; its changes
     * carry the motor's replies.
     */
    private static final UUID UUID_READ = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * Second writable characteristic, used only by sendSwitchByBluetooth.
     */
    private static final UUID UUID_WRITE_2 = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");


    //Mqtt
    public static final int VALUE_MQTT_COMMAND_OVERTIME=10*1000;
    /**
     * Client for the path selected by the SP_SHANGHAI preference; connectMQTTShangHai closes and
     * replaces it on each call.
     */
    static MqttAndroidClient mqttAndroidClient;

    /**
     * Application context set in onCreate; it stays null before that, so the broadcast helpers
     * skip sending while it is null.
     */
    private static Context mContext;
    /**
     * Handler created in onCreate on the thread that runs onCreate; it carries the scan timeout
     * and the shake and vibration resets.
     */
    private static Handler mHandler;

    /**
     * Hex-text buffer that gathers notification fragments until doBluetoothMessage can cut off a
     * complete frame; each byte takes two characters.
     */
    private static String mMsgFromBluetooth="";//蓝牙收到的返回的累计信息
    /**
     * Vector, so each get, add and remove is synchronized by itself; sender threads add entries
     * and poll them, while the BLE and MQTT receive paths write answers into them.
     */
    private static Vector<MotorCommandSend> motorCommandList=new Vector<MotorCommandSend>();//蓝牙待获取回复的命令
    private static Vibrator mVibrator;
    /**
     * Pattern with no initial delay and then alternating 50 ms on and 50 ms off; it is played with
     * repeat -1, so it runs once.
     */
    private static final long[] VIBRATE_DELAY_BEGIN = {0, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};
    /**
     * Address that connectGatt was last called for; connectBluetooth reuses the existing GATT
     * client when asked for the same address again.
     */
    private static String mBluetoothDeviceAddress;
    /**
     * Length in ms of the single vibration played after a shake unlock succeeds.
     */
    private static final int VIBRATE_DELAY_SUCCESS=1000;
    /**
     * Time in ms after a qualifying shake event before the vibrating flag is cleared, which blocks
     * a second unlock in the meantime.
     */
    private static final int VIBRATE_TIME=5000;
    /**
     * Number of over-threshold accelerometer events needed before a shake unlock is triggered.
     */
    private static final int SHAKE_NEED=6;
    /**
     * Each over-threshold event schedules the shake counter to be reset to 0 after this many ms.
     */
    private static final int SHAKE_TIME=1500;
    /**
     * Codes a buffered BLE frame may start with; doBluetoothMessage discards the buffer when its
     * first two characters, upper-cased, are not listed here. A code added here also needs a
     * length in calculateCommandLength, because an unmatched code yields 0 and the frame is
     * dropped.
     */
    private static List<String> mCodeList=new ArrayList<String>();

    static {
        //可用指令列表
        mCodeList.add("A0");
        mCodeList.add("A1");
        mCodeList.add("A2");
        mCodeList.add("A5");
        mCodeList.add("A6");
        mCodeList.add("A7");
        mCodeList.add("D0");
        mCodeList.add("A8");

        mCodeList.add("AE");

        mCodeList.add("AF");

        mCodeList.add("B0");
        mCodeList.add("B1");

        mCodeList.add("B5");
        mCodeList.add("B6");
        mCodeList.add("BD");
        mCodeList.add("BE");
        mCodeList.add("BF");

        mCodeList.add("C0");

        mCodeList.add("C1");
        mCodeList.add("C4");

        mCodeList.add("C6");

    }

    //原生蓝牙扫描
    private static final long SCAN_PERIOD = 10000;

    //振动次数
    private int shakesFrequency=0;

    public static final int Bluetooth_UNCONNECT=0;//电机蓝牙设备未连接
    public static final int Bluetooth_CONNECTING=1;//电机蓝牙设备连接中
    public static final int Bluetooth_CONNECTED=2;//电机蓝牙设备上
    public static final int Bluetooth_SCAN=3;//电机蓝牙设备扫描
    /**
     * Written by the GATT callback and disConnect, but sendCommand, connect and the send methods
     * decide by the preference read through BaseActivity.getMotorDefault_bluetooth_connect_state,
     * not by this field.
     */
    public static int mBluetoothStatus=Bluetooth_UNCONNECT;


    /**
     * Prints a timestamp and posts itself again through aliveCreate, so it runs every 4000 ms
     * until aliveDestroy removes it.
     */
    Runnable runnable = () -> {
        System.out.println("keep alive："+System.currentTimeMillis());
        aliveCreate();
    };

    /**
     * Posts the keep-alive runnable to run 4000 ms later on the UI thread.
     */
    private void aliveCreate() {
        HandlerUtil.runOnUiThreadDelay(runnable,4000);
    }

    /**
     * Removes the pending keep-alive runnable, which ends the self-posting chain.
     */
    private void aliveDestroy() {
        HandlerUtil.removeRunnable(runnable);
    }


    /**
     * Sets up the static context, handler, vibrator, sensor listener, adapter and callbacks that
     * the static methods depend on, then starts feedback polling and the network receiver.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        aliveCreate();

        // The application context is taken instead of the service itself, so the static helpers
        // can keep using it outside the service's own calls.
        mContext=getApplicationContext();
        mHandler=new Handler();

        // The accelerometer listener gets events at UI rate; the shake logic counts them.
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.registerListener(sensorEventListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }

        // Below API 18 the BLE branch is skipped entirely, so mBLESupport stays false and
        // mGattCallback stays null.
        if (Build.VERSION.SDK_INT>=SDK_INT_BLE) {
            // When the feature is missing, mLeScanCallback is never created and connect() stops at
            // its support check.
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                mBLESupport=false;
            }else{

                // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to BluetoothAdapter through BluetoothManager.
                final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                mBluetoothAdapter = bluetoothManager.getAdapter();

                // Checks if Bluetooth is supported on the device.
                if (mBluetoothAdapter == null) {
                    mBLESupport=false;
                }else{
                    mBLESupport=true;
                    // Turns the radio on when it is off; connect() repeats this step when it finds
                    // the adapter disabled.
                    if (!mBluetoothAdapter.isEnabled()) {
                        mBluetoothAdapter.enable();
                    }

                    // A scan hit is accepted only when the address equals the motor's stored
                    // Bluetooth address and the RSSI is above -100 dBm, for example -95 passes and
                    // -100 does not. The scan is then stopped and connectBluetooth is called for
                    // that address.
                    mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                        @Override
                        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                            String address=App.getInstance().getMotorInfo().getBluetoothAddress();
                            if (device.getAddress().equals(address) && rssi>-100) {
                                Log.e("main_BLE", "扫描到了 = "+ DateUtils.formatDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));
                                sendBroadcastBluetoothConnectStep("action_ble_SCAN_SUCCESS");
                                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                                connectBluetooth(address);
                            }
                        }
                    };

                }
            }

            //连接，回调，
            mGattCallback = new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    // Counts as connected only when the new state is connected and the status is
                    // GATT_SUCCESS; every other combination, including a normal disconnect, takes
                    // the failure branch.
                    if (newState==BluetoothProfile.STATE_CONNECTED && status==BluetoothGatt.GATT_SUCCESS) {
                        Log.e("main_BLE", "连接上了 = "+DateUtils.formatDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));
                        sendBroadcastBluetoothConnectStep("action_ble_CONNECT_SUCCESS");
                        mBluetoothStatus = Bluetooth_CONNECTED;
                        // Service discovery has to finish before the send methods find
                        // UUID_SERVICE on the GATT; its result arrives in onServicesDiscovered.
                        mBluetoothGatt.discoverServices();
                        // The state-change broadcast is sent only when the stored state was not
                        // already CONNECTED, so a repeated connect event does not notify listeners
                        // twice.
                        if(BaseActivity.getMotorDefault_bluetooth_connect_state(mContext)!=Bluetooth_CONNECTED){
                            BaseActivity.saveMotorDefault_bluetooth_connect_state(mContext, Bluetooth_CONNECTED);
                            sendBroadcastBluetoothConnectStateChanged();
                        }
                    }else{
                        Log.e("main_BLE", "没有连接上 = "+DateUtils.formatDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));
                        sendBroadcastBluetoothConnectStep("action_ble_CONNECT_FAIL");
                        mBluetoothStatus = Bluetooth_UNCONNECT;
                        // Closes the GATT and stores UNCONNECT, so the next connectBluetooth call
                        // builds a new client through connectGatt instead of reusing this one.
                        close();
                        mBluetoothGatt=null;
                        BaseActivity.saveMotorDefault_bluetooth_connect_state(mContext, Bluetooth_UNCONNECT);
                        sendBroadcastBluetoothConnectStateChanged();
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    super.onServicesDiscovered(gatt, status);
                    // Switches on local notifications for the reply characteristic; from then on
                    // the motor's replies arrive in onCharacteristicChanged.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        //开启读特征的通知
                        mBluetoothGatt.setCharacteristicNotification(mBluetoothGatt
                                .getService(UUID_SERVICE)
                                .getCharacteristic(UUID_READ), true);
                    }
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    super.onCharacteristicRead(gatt, characteristic, status);
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    super.onCharacteristicChanged(gatt, characteristic);
                    // The raw bytes go out to in-package receivers under the extra "value" before
                    // the same bytes are turned into hex text for the pending-command matching.
                    final Intent intent = new Intent();
                    intent.putExtra("value", characteristic.getValue());
                    intent.setAction("action_bluetooth_value");
                    intent.setPackage(mContext.getPackageName());
                    ContextWrapper mContextWrapper = new ContextWrapper(mContext);
                    mContextWrapper.sendBroadcast(intent);

                    // hex2String gives the two-characters-per-byte text on which
                    // doBluetoothMessage does all its position and length arithmetic.
                    String value= StringUtil.hex2String(characteristic.getValue());
                    Log.e("mainBLEDO","NUM0 value = "+value);
                    doBluetoothMessage(value);
                    super.onCharacteristicChanged(gatt,characteristic);
                }

                @Override
                public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                    super.onReadRemoteRssi(gatt, rssi, status);
                    //*********实时更新信号强度***************************
                    Intent intent = new Intent();
                    intent.putExtra("rssi", rssi);
                    intent.setAction("action_ble_signal_strength");
                    intent.setPackage(mContext.getPackageName());
                    ContextWrapper mContextWrapper = new ContextWrapper(mContext);
                    mContextWrapper.sendBroadcast(intent);
                    Log.e("main", "rssi的值是 = " + rssi);
                }
            };
        }

        // First unread-feedback check after 2 s; the runnable then schedules itself every 15
        // minutes.
        handlerReadCount.postDelayed(new RunnableGetUnReadCount(), 2 * 1000);

        // Listens for the "network_connect" action so MQTT can reconnect; onDestroy unregisters
        // the receiver.
        registerBroadcast();

    }


    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * On Android O and above, every start request goes through setForegroundNotification before
     * the default start handling.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setForegroundNotification();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Creates the notification channel, enters the foreground with notification id 1, and then
     * calls stopForeground(true) right away, which removes the notification and leaves the
     * foreground state.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void setForegroundNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("access_log_channel", "channel_1", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }

        Notification notificationLevel26 = new Notification.Builder(this)
                .setChannelId("access_log_channel")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .build();
        startForeground(1, notificationLevel26);

        stopForeground(true);
    }

    /**
     * Stops the keep-alive chain, unregisters the network receiver and the sensor listener, and
     * drops pending feedback polls; the static BLE and MQTT objects are left as they are.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        aliveDestroy();

        unregisterReceiver(this.broadcastReceiver);
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(sensorEventListener);
        handlerReadCount.removeCallbacksAndMessages(null);
    }


    /**
     * 开启数据连接
     */
    public static void connect(){

        // Checks, in order, BLE support, a valid stored address, an UNCONNECT stored state and an
        // enabled adapter; each failed check shows a toast and returns. It then stores SCAN, arms
        // a timeout, starts the scan and also connects to the stored address directly.
        Log.e("main_BLE", "准备连接 = "+DateUtils.formatDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));
        sendBroadcastBluetoothConnectStep("action_ble_PREPARE_CONNECT");

        //先判断你是否支持蓝牙
        if (!mBLESupport) {
            if (mContext != null) {
                Toast.makeText(mContext, mContext.getString(R.string.toast_comm_bleNotSupport), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        //判断当前蓝牙地址是否存在
        if (!StringHelper.checkBluetoothAddress(App.getInstance().getMotorInfo().getBluetoothAddress())) {
            if (mContext != null) {
                Toast.makeText(mContext, mContext.getString(R.string.toast_comm_bleAddressIsError), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        //判断是否已经连接了
        if (BaseActivity.getMotorDefault_bluetooth_connect_state(mContext)!= Bluetooth_UNCONNECT) {
            if (mContext != null) {
                Toast.makeText(mContext, mContext.getString(R.string.toast_comm_bleIsNotUnConnected), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        //判断蓝牙模块可用性，如果不支，提示一下
        if (!mBluetoothAdapter.isEnabled()) {
            sendBroadcastBluetoothConnectStep("action_ble_BLUETOOTH_ADAPTER_CANNOT_USE");
            if (!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
            }
            if (mContext != null) {
                Toast.makeText(mContext, mContext.getString(R.string.xml_comm_bluetoothStatus_adapterCanNotUse), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // SCAN is stored before the timeout is posted, so the timeout can tell whether anything
        // has moved the state on since then.
        BaseActivity.saveMotorDefault_bluetooth_connect_state(mContext, Bluetooth_SCAN);
        sendBroadcastBluetoothConnectStateChanged();

        // After SCAN_PERIOD (10000 ms) the scan is stopped, and the state goes back to UNCONNECT
        // only if it still reads SCAN; CONNECTING, CONNECTED or UNCONNECT set in the meantime is
        // left alone.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                //当扫描10秒后，看这个状态是是否被改变了，如果没有就回退到原来状态
                if(BaseActivity.getMotorDefault_bluetooth_connect_state(mContext)== Bluetooth_SCAN){
                    Log.e("main_BLE", "没有扫描到相关设备 = "+DateUtils.formatDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));
                    sendBroadcastBluetoothConnectStep("action_ble_SCAN_FAIL");
                    BaseActivity.saveMotorDefault_bluetooth_connect_state(mContext,Bluetooth_UNCONNECT);
                    sendBroadcastBluetoothConnectStateChanged();
                }
            }
        }, SCAN_PERIOD);

        // Scanning and a direct connect run together; when the scan callback later finds the
        // device, connectBluetooth sees the same address with an existing GATT and calls connect()
        // on it instead of creating a second client.
        mBluetoothAdapter.startLeScan(mLeScanCallback);
        String address=App.getInstance().getMotorInfo().getBluetoothAddress();
        if (address != null)
            connectBluetooth(address);

        Log.e("main_BLE", "开始扫描 = "+DateUtils.formatDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));
        sendBroadcastBluetoothConnectStep("action_ble_START_SCAN");
    }

    /**
     * 连接到指定地址的蓝牙
     */
    private static boolean connectBluetooth(String address) {
        // CONNECTING is stored and broadcast before either connect route is tried.
        BaseActivity.saveMotorDefault_bluetooth_connect_state(mContext,Bluetooth_CONNECTING) ;//连接中
        sendBroadcastBluetoothConnectStateChanged();

        // With an existing GATT for the same address, gatt.connect() reconnects that client and
        // its callback.
        if (mBluetoothGatt != null && mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)) {
            sendBroadcastBluetoothConnectStep("action_ble_CONNECTING_DEVICE");
            return mBluetoothGatt.connect();
        }

        //返回远程蓝牙设备 根据蓝牙地址
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);

        // getRemoteDevice is given an address that connect() already validated; the null branch
        // reports a separate step action.
        if (device == null) {
            Log.e("main_BLE", "没有获取到远程设备!");
            sendBroadcastBluetoothConnectStep("action_ble_CAN_NOT_GET_RREMOTE_DEVICE");
            return false;
        }


        // The step broadcast comes before connectGatt; with autoConnect false this is a direct
        // attempt whose outcome reaches mGattCallback.onConnectionStateChange.
        sendBroadcastBluetoothConnectStep("action_ble_CONNECTING_DEVICE");
        //连接到 设备的Gatt server  connectGatt(ctx,是否自动连接，回调interface)
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);

        //成功后放到蓝牙地址
        mBluetoothDeviceAddress = address;
        // true only means that an attempt was started; the real result comes through the GATT
        // callback.
        return true;
    }

    /**
     * 断开当前连接
     */
    public static void disConnect() {

        // Stops any running scan and discovery first, then stores UNCONNECT and broadcasts it,
        // then disconnects and closes the GATT, which sets mBluetoothGatt to null.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            //关闭本地设备一些服务信息 为下一次查找设备做准备
            mBluetoothAdapter.cancelDiscovery();
        }
        mBluetoothStatus = Bluetooth_UNCONNECT;

        BaseActivity.saveMotorDefault_bluetooth_connect_state(mContext, Bluetooth_UNCONNECT) ;//未连接
        sendBroadcastBluetoothConnectStateChanged();

        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            close();
        }


        if (BaseActivity.getMotorDefault_bluetooth_connect_state(mContext)== Bluetooth_CONNECTED) {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();//这个代表断开
                mBluetoothStatus = Bluetooth_UNCONNECT;

                BaseActivity.saveMotorDefault_bluetooth_connect_state(mContext, Bluetooth_UNCONNECT) ;//未连接
            }
        }
    }

    /**
     * 关闭Gatt连接
     */
    public static void close() {
        // Safe to call repeatedly: after the first call mBluetoothGatt is null and later calls
        // return at once.
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    //蓝牙连接状态发生变化
    private static void sendBroadcastBluetoothConnectStateChanged(){
        // setPackage limits delivery to receivers in this app; nothing is sent while mContext is
        // still null.
        Intent intent = new Intent();
        intent.setAction("action_bluetooth_connect_state_changed");
        if (mContext != null) {
            intent.setPackage(mContext.getPackageName());
            ContextWrapper mContextWrapper = new ContextWrapper(mContext);
            mContextWrapper.sendBroadcast(intent);
        }
    }


    //蓝牙连接步骤
    private static void sendBroadcastBluetoothConnectStep(String step){
        // The step name itself is used as the intent action, so listeners register for each step
        // string such as "action_ble_SCAN_SUCCESS".
        Intent intent = new Intent();
        intent.setAction(step);
        if (mContext != null) {
            intent.setPackage(mContext.getPackageName());
            ContextWrapper mContextWrapper = new ContextWrapper(mContext);
            mContextWrapper.sendBroadcast(intent);
        }
    }

    /**
     * 发送命令调用的是蓝牙还是mqtt
     */
    public static SendCommandResult sendCommand(String sendCode, String sendContent) {
        // Uses Bluetooth when the stored state is CONNECTED and MQTT otherwise; the HTTP route is
        // never chosen here. Any exception is turned into a failed result that carries its
        // message.
        try {
            if (BaseActivity.getMotorDefault_bluetooth_connect_state(mContext)==Bluetooth_CONNECTED) {//也就是蓝牙连上了，实时获取蓝牙信息
                return sendCommandByBluetooth(sendCode, sendContent);
            } else {
                return sendCommandByMQTT(sendCode, sendContent);
            }
        } catch (Exception e) {
            SendCommandResult src = new SendCommandResult();
            src.setResult(false);
            src.setErrorMessage(e.getLocalizedMessage());
            return src;
        }
    }
    /**
     * 发送命令通过http
     */
    public static SendCommandResult sendCommandByHttp(String sendCode, String sendContent){
        // Content shorter than 18 characters is rejected because the first 18 characters serve as
        // the duplicate-check key.
        SendCommandResult src = new SendCommandResult();
        if (sendContent.length() < 18) {
            src.setResult(false);
            src.setErrorMessage(mContext.getString(R.string.bleServer_commandError));
            return src;
        }
        if (!App.getInstance().getMotorInfo().getIsOnline()) {
            src.setResult(false);
            src.setErrorMessage(mContext.getString(R.string.bleServer_motorIsOffLine));
            return src;
        }
        //保存到消息集合列表中
        String key=sendContent.substring(0,18);
        //防止重复
        if(isMotorCommandExist(key)){
            src.setResult(false);
            src.setErrorMessage(mContext.getString(R.string.bleServer_commandRepeated));
            return src;
        }

        // The entry is registered before the blocking HTTP call, so a second send with the same
        // key is refused as a repeat until this request returns.
        MotorCommandSend mcs=new MotorCommandSend();
        mcs.setKey(key);
        mcs.setSendDate(new Date());
        motorCommandList.add(mcs);
        //Http发送指令
        String httpAddressId=HttpHelp.makeMotorCommandAddressId(App.getInstance().getMotorInfo().getMotorId(), sendCode);
        Map<String,Object> httpParameters=new HashMap<String,Object>();
        httpParameters.put("id",httpAddressId);
        httpParameters.put("motorId",App.getInstance().getMotorInfo().getMotorId());
        httpParameters.put("sendCode",sendCode);
        httpParameters.put("sendContent",sendContent);
        // The endpoint depends on the SP_SHANGHAI preference; the same choice appears in
        // shakeUnLockByHttp.
        String src2String = HttpHelp.getData((Boolean) SharedPreferenceUtil.get(App.getContext(), "SP_SHANGHAI", false) ? "api/motor/Set_motorCommandAndAnswer2" : "api/motor/Set_motorCommandAndAnswer", httpParameters,true,mContext);
        // The entry is removed as soon as the HTTP call returns, whatever the outcome, so HTTP
        // sends never stay pending.
        motorCommandList.remove(mcs);//在这里去除
        if (HttpHelp.checkSource( src2String)) {
            Gson gson = new Gson();
            JsonMotor.MotorCommand motorCommand = gson.fromJson(src2String, JsonMotor.MotorCommand.class);
            // Only an answer result of "02" counts as success and hands back the answer content;
            // any other value gives the command-answer error.
            if(motorCommand.getAnswerResult().equals("02")){
                src.setResult(true);
                src.setAnswerContent(motorCommand.getAnswerContent());
                return src;
            }else{
                src.setResult(false);
                src.setErrorMessage(mContext.getString(R.string.toast_comm_motorCommandAnswerError));
                return src;
            }

        } else {
            src.setResult(false);
            src.setErrorMessage(HttpHelp.source2Message(mContext,src2String));
            return src;
        }
    }
    /**
     * 发送命令调用的是mqtt
     */
    public static SendCommandResult sendCommandByMQTT(String sendCode, String sendContent){
        // Same length, online and duplicate checks as the HTTP route, then the entry waits in
        // motorCommandList for the MQTT callback to fill in its answer.
        SendCommandResult src=new SendCommandResult();
        if (sendContent.length() < 18) {
            src.setResult(false);
            src.setErrorMessage(mContext.getString(R.string.bleServer_commandError));
            return src;
        }
        if (!App.getInstance().getMotorInfo().getIsOnline()) {
            src.setResult(false);
            if (mContext != null) {
                src.setErrorMessage(mContext.getString(R.string.bleServer_motorIsOffLine));
            }
            return src;
        }
        //保存到消息集合列表中
        String key=sendContent.substring(0,18);
        //防止重复
        if(isMotorCommandExist(key)){
            src.setResult(false);
            if (mContext != null) {
                src.setErrorMessage(mContext.getString(R.string.bleServer_commandRepeated));
            }
            return src;
        }
        //保存在集合中
        MotorCommandSend mcs=new MotorCommandSend();
        // An empty answerContent marks the entry as pending; the polling loop below treats any
        // non-empty value as the reply.
        mcs.setKey(key);
        mcs.setSendDate(new Date());
        mcs.setAnswerContent("");
        mcs.setSendCode(sendCode);
        motorCommandList.add(mcs);

        //发送命令
        try {
            //Mqtt发送指令
            sendMQTTMessage(sendCode, sendContent);
            //通过mqtt给服务器发送一条指令，获取回应
            long begin=new Date().getTime();
            // Every 30 ms the loop scans the list for this key with a non-empty answer, and gives
            // up once more than VALUE_MQTT_COMMAND_OVERTIME (10000 ms) has passed. A reply
            // arriving at 450 ms is therefore picked up by the next scan, within about 30 ms.
            do{
                for(int i=0;i<motorCommandList.size();i++){
                    MotorCommandSend mcs2=motorCommandList.get(i);
                    if(mcs2!=null&&mcs2.getKey().equals(key)){
                        // The answer is written by messageArrived in either connect method, which
                        // matches the first 18 characters of the payload.
                        if(!mcs2.getAnswerContent().equals("")){
                            LogUtils.zxyLog("收到mqtt返回:"+mcs2.getAnswerContent());
                            src.setResult(true);
                            src.setAnswerContent(mcs2.getAnswerContent());
                            //回应我
                            motorCommandList.remove(mcs);//在这里去除
                            LogUtils.zxyLog("return src "+src);
                            return src;
                        }
                    }else{
                        if(mcs2==null){
                            Log.e("mainBLEDO","mcs is null ---1");
                        }
                    }
                }

                long now=new Date().getTime();
                if((now-begin)>VALUE_MQTT_COMMAND_OVERTIME){
                    break;
                }else {
                    BaseActivity.sleep(30);
                }
            }while (true);
            // On timeout the entry is removed, so the same key can be sent again at once instead
            // of being refused for VALUE_BLUETOOTH_COMMAND_KEEP.
            motorCommandList.remove(mcs);//在这里去除
            src.setResult(false);
            if (mContext != null) {
                src.setErrorMessage(mContext.getString(R.string.toast_comm_motorCommandAnswerError));
            }
            return src;
        }catch (Exception e){
            // A failure in sendMQTTMessage also removes the entry before the error message is
            // returned.
            motorCommandList.remove(mcs);//在这里去除
            src.setResult(false);
            src.setErrorMessage(e.getLocalizedMessage());
            return src;
        }
    }

    /**
     * 发送命令-通过蓝牙
     */
    @SuppressLint("NewApi")
    public static SendCommandResult sendCommandByBluetooth(String sendCode, String sendContent){
        // Requires the CONNECTED stored state, at least 18 characters of content, and a GATT on
        // which services were discovered and UUID_WRITE is present, before the entry is
        // registered.
        SendCommandResult src=new SendCommandResult();

        //1、判断蓝牙是否连接
        if (BaseActivity.getMotorDefault_bluetooth_connect_state(mContext)!=Bluetooth_CONNECTED) {
            src.setResult(false);
            src.setErrorMessage(mContext.getString(R.string.bleServer_bleNotConnect));
            return src;
        }
        //指令长度小于18则返回
        if (sendContent.length() < 18) {
            src.setResult(false);
            src.setErrorMessage(mContext.getString(R.string.bleServer_commandError));
            return src;
        }
        //2、判断写蓝牙服务，建立
        if (mBluetoothGatt == null ||
                mBluetoothGatt.getService(UUID_SERVICE) == null ||
                mBluetoothGatt.getService(UUID_SERVICE).getCharacteristic(UUID_WRITE) == null) {
            src.setResult(false);
            src.setErrorMessage(mContext.getString(R.string.bleServer_bleNotReady));
            return src;
        }
        //保存到消息集合列表中
        String key=sendContent.substring(0,18);
        //防止重复
        if(isMotorCommandExist(key)){
            src.setResult(false);
            src.setErrorMessage(mContext.getString(R.string.bleServer_commandRepeated));

            return src;
        }
        //保存在集合中
        MotorCommandSend mcs=new MotorCommandSend();
        mcs.setKey(key);
        mcs.setSendDate(new Date());
        mcs.setAnswerContent("");
        mcs.setSendCode(sendCode);
        mcs.setSendContent(sendContent);
        motorCommandList.add(mcs);

        Log.e("mainBLEDO","···蓝牙添加一条发送记录···"+mcs.toString());

        for(int i=0;i<motorCommandList.size();i++){
            MotorCommandSend mcs2=motorCommandList.get(i);
        }
        //发送命令
        try {

            // string2Hex turns the hex text into bytes for the characteristic; the reply comes
            // back through onCharacteristicChanged and doBluetoothMessage, which fills in the
            // entry's answer.
            BluetoothGattCharacteristic bcrx = mBluetoothGatt.getService(UUID_SERVICE).getCharacteristic(UUID_WRITE);
            //把十六进制字符串转为字节设置进去
            bcrx.setValue(StringUtil.string2Hex(sendContent));
            //通过蓝牙向电机发送一条指令
            mBluetoothGatt.writeCharacteristic(bcrx);

            //然后在这里处理回传的信息
            long begin=new Date().getTime();
            // Same 30 ms polling as the MQTT route, but it gives up after
            // VALUE_BLUETOOTH_COMMAND_OVERTIME (5000 ms) and returns the no-answer error.
            do{
                for(int i=0;i<motorCommandList.size();i++){
                    MotorCommandSend mcs2=motorCommandList.get(i);
                    if(mcs2!=null&&mcs2.getKey().equals(key)){
                        if(!mcs2.getAnswerContent().equals("")){
                            src.setResult(true);
                            src.setAnswerContent(mcs2.getAnswerContent());
                            //回应我
                            motorCommandList.remove(mcs);//在这里去除
                            return src;
                        }
                    }else{
                        if(mcs2==null){
                            Log.e("mainBLEDO","mcs is null ---2");
                        }
                    }
                }

                long now=new Date().getTime();
                if((now-begin)>VALUE_BLUETOOTH_COMMAND_OVERTIME){
                    break;
                }else {
                    BaseActivity.sleep(30);//VALUE_BLUETOOTH_COMMAND_OVERTIME=5s
                }
            }while (true);
            motorCommandList.remove(mcs);//在这里去除
            src.setResult(false);
            src.setErrorMessage(mContext.getString(R.string.bleServer_bleNotAnswer));
            return src;
        }catch (Exception e){
            // An exception from the write also removes the entry, so the key can be sent again
            // right away.
            Log.e("mainBLEDOV","ee1 = "+e.toString());
            motorCommandList.remove(mcs);//在这里去除
            src.setResult(false);
            src.setErrorMessage(e.getLocalizedMessage());
            return src;
        }
    }

    /**
     * 通过第二个写特征发送数据
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean sendSwitchByBluetooth(byte[] bs) {
        // Writes raw bytes to the second characteristic without a pending entry or waiting for a
        // reply; true means the write call returned without throwing.
        if (BaseActivity.getMotorDefault_bluetooth_connect_state(mContext)!=Bluetooth_CONNECTED) {
            return false;
        }
        if (mBluetoothGatt == null ||
                mBluetoothGatt.getService(UUID_SERVICE) == null ||
                mBluetoothGatt.getService(UUID_SERVICE).getCharacteristic(UUID_WRITE_2) == null) {
            return false;
        }
        try {
            BluetoothGattCharacteristic bcrx = mBluetoothGatt.getService(UUID_SERVICE).getCharacteristic(UUID_WRITE_2);
            bcrx.setValue(bs);
            mBluetoothGatt.writeCharacteristic(bcrx);
        }catch (Exception e){
            return false;
        }
        return true;
    }

    /**
     * 通过写特征发送原始数据
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean sendDataByBluetooth(byte[] bs) {

        // Same as sendSwitchByBluetooth but writes to the first characteristic and rejects null or
        // empty input; replies, if any, still go through doBluetoothMessage but match no pending
        // entry.
        if (BaseActivity.getMotorDefault_bluetooth_connect_state(mContext)!=Bluetooth_CONNECTED) {
            return false;
        }

        if (mBluetoothGatt == null ||
                mBluetoothGatt.getService(UUID_SERVICE) == null ||
                mBluetoothGatt.getService(UUID_SERVICE).getCharacteristic(UUID_WRITE) == null) {
            return false;
        }

        if (bs == null){
            return false;
        }

        if (bs.length == 0){
            return false;
        }

        try {
            BluetoothGattCharacteristic bcrx = mBluetoothGatt.getService(UUID_SERVICE).getCharacteristic(UUID_WRITE);
            bcrx.setValue(bs);
            mBluetoothGatt.writeCharacteristic(bcrx);
        }catch (Exception e){
            return false;
        }
        return true;

    }

    /**
     * The parameter receives the 18-character key, not a two-character code. A match younger than
     * 60000 ms counts as existing; an older one is removed and reported as absent, for example an
     * entry sent 61 s ago gives false and is removed. Removing inside the loop is harmless because
     * the method returns straight after.
     */
    public static boolean isMotorCommandExist(@Nullable String sendCode){
        for(int i=0;i<motorCommandList.size();i++){
            MotorCommandSend mcs2=motorCommandList.get(i);
            if(mcs2!=null){
                if(sendCode!=null&&mcs2!=null&&mcs2.getKey().equals(sendCode)){
                    long begin=mcs2.getSendDate().getTime();
                    long now=new Date().getTime();
                    if((now-begin)>VALUE_BLUETOOTH_COMMAND_KEEP){
                        motorCommandList.remove(mcs2);//在这里去除
                        return false;
                    }
                    return true;
                }else{
                    if(mcs2==null){
                        Log.e("mainBLEDO","mcs is null ---3");
                    }
                }
            }
        }
        return false;
    }

    public static BluetoothGatt getmBluetoothGatt() {
        return mBluetoothGatt;
    }

    /**
     * Synchronized, so notification fragments are framed one at a time. A frame is a two-character
     * code, then at index 3 to 17 the IMEI, with a total length given by calculateCommandLength;
     * each complete frame's first 18 characters are matched against pending keys.
     */
    private static synchronized void doBluetoothMessage(String msg){
        String imei=App.getInstance().getMotorInfo().getImei();

        // When both the buffer and the new fragment contain the IMEI, the fragment is taken as the
        // start of a new frame and replaces the buffer; otherwise it is appended.
        if(mMsgFromBluetooth.contains(imei)&&msg.contains(imei)){
            Log.e("mainBLEDOV","NUM1 value = "+msg+" mMsgFromBluetooth = "+mMsgFromBluetooth);
            mMsgFromBluetooth=msg;
        }else{
            mMsgFromBluetooth+=msg;
            Log.e("mainBLEDOV","NUM2 value = "+msg+" mMsgFromBluetooth = "+mMsgFromBluetooth);
        }


        // An unknown leading code discards the whole buffer at once rather than waiting for more
        // data.
        if(mMsgFromBluetooth.length()>=2){
            String sendCode=mMsgFromBluetooth.substring(0,2);
            if(!mCodeList.contains(sendCode.toUpperCase())){
                //如果指令存在差错，那么直接
                Log.e("mainBLEDO","NUM3 COMMAND ERROR1 = "+mMsgFromBluetooth);
                mMsgFromBluetooth="";
                return;
            }
        }

        // At least 20 characters are needed before reading the IMEI at index 3 to 17 and the
        // length fields that start at index 18 to 20.
        if(mMsgFromBluetooth.length()<20){
            //命令还未接受完
            return;
        }
        String sendCode=mMsgFromBluetooth.substring(0,2);

        // A frame whose IMEI does not match the current motor is dropped together with the rest of
        // the buffer.
        if(!mMsgFromBluetooth.substring(3,18).equals(
                App.getInstance().getMotorInfo().getImei())){
            //imei匹配当前
            mMsgFromBluetooth="";
            Log.e("mainBLEDO","NUM4 IMEI ERROR");
            return;
        }

        // -1 means wait for more data, or the A7/D0 case that has already cleared the buffer; 0
        // means the code has no known length, so the buffer is dropped.
        int len=calculateCommandLength(mMsgFromBluetooth);
        if(len==-1){
            return;
        }
        if(len==0){
            mMsgFromBluetooth="";
            Log.e("mainBLEDO","NUM4.1 sendCode = "+sendCode);
            return;
        }

        Log.e("mainBLEDO","NUM5 len = "+len+" msgLength = "+mMsgFromBluetooth.length());
        if(mMsgFromBluetooth.length()<len){
            //命令还未接受完
            return;
        }
        // The key is taken the same way the senders take it, so a reply matches only when its
        // first 18 characters equal those of the sent content.
        String src2=mMsgFromBluetooth.substring(0,len);
        String key=src2.substring(0,18);
        Log.e("mainBLEDO","NUM6 answerContent = "+src2+" key = "+key+" commSize = "+motorCommandList.size());

        // Only the first matching entry gets the answer; its sender sees it on the next 30 ms
        // poll.
        for(int i=0;i<motorCommandList.size();i++){
            MotorCommandSend mcs2=motorCommandList.get(i);
            if(mcs2!=null&&mcs2.getKey().equals(key)){
                mcs2.setAnswerContent(src2);
                Log.e("mainBLEDO","NUM7 ---成功一条---");
                break;
            }else{
                if(mcs2==null){
                    Log.e("mainBLEDOH","motorCommandList = mcs is null ####");
                    break;
                }
            }
        }

        Log.e("mainBLEDO","NUM8 sub之前 = "+mMsgFromBluetooth);
        // Characters after the frame stay in the buffer as the start of the next frame; the check
        // below drops them when they do not begin with a known code.
        mMsgFromBluetooth=mMsgFromBluetooth.substring(len);//去除开始的
        Log.e("mainBLEDO","NUM9 sub之后 = "+mMsgFromBluetooth+" --------------------------------------------------------------------------------------------------- ");

        if(mMsgFromBluetooth.length()>=2){
            String sendCode21=mMsgFromBluetooth.substring(0,2);
            if(!mCodeList.contains(sendCode21.toUpperCase())){
                //如果指令存在差错，那么直接
                Log.e("mainBLEDO","NUM10 COMMAND ERROR2 = "+mMsgFromBluetooth);
                mMsgFromBluetooth="";
            }
        }
    }

    //根据指令码计算完整指令长度，数据还不够时返回-1，未知指令返回0
    private static int calculateCommandLength(String mBleMsg){
        // len starts at 0, so a code matched by none of the checks below returns 0. Fixed lengths
        // are in hex characters, for example 20 is 10 bytes.
        int len=0;
        String sendCode=mBleMsg.substring(0,2);
        if (sendCode.equals("A0")) len=20;
        if (sendCode.equals("A1")) len=20;
        if (sendCode.equals("A2")) len=22;
        if (sendCode.equals("A5")) len=22;
        if (sendCode.equals("A6")) len=22;
        // For A7 and D0 the length is the byte at characters 20 and 21 read as hex, for example
        // "1E" gives 30 characters. A "02" at characters 18 and 19 forces 0, which clears the
        // shared buffer here and returns -1.
        if (sendCode.equals("A7")||sendCode.equals("D0")) {

            if (mBleMsg.length() < 22) return -1;
            len = Integer.parseInt(mBleMsg.substring(20, 22), 16);
            if ("02".equals(mBleMsg.substring(18, 20))) len = 0;
            if (len == 0) {
                mMsgFromBluetooth = "";
                return -1;
            }
        }


        // A8 is 26 plus the six single hex digits at index 20 to 25; for example digits "123000"
        // give 26 + 1 + 2 + 3 = 32.
        if (sendCode.equals("A8")) {
            if (mBleMsg.length() < 26) return -1;
            len = 26 + Integer.parseInt(mBleMsg.substring(20, 21), 16)
                    + Integer.parseInt(mBleMsg.substring(21, 22), 16)
                    + Integer.parseInt(mBleMsg.substring(22, 23), 16)
                    + Integer.parseInt(mBleMsg.substring(23, 24), 16)
                    + Integer.parseInt(mBleMsg.substring(24, 25), 16)
                    + Integer.parseInt(mBleMsg.substring(25, 26), 16);
        }


        if (sendCode.equals("AE")) len=24;
        if (sendCode.equals("AF")) len=24;

        if (sendCode.equals("B0")) len=42;
        // B1 is 30 plus the six single hex digits at index 24 to 29, and needs 30 characters
        // before they can be read.
        if (sendCode.equals("B1")) {

            if(mBleMsg.length()<30) return -1;
            len = 30 + Integer.parseInt(mBleMsg.substring(24, 25), 16) + Integer.parseInt(mBleMsg.substring(25, 26), 16) + Integer.parseInt(mBleMsg.substring(26, 27), 16)
                    + Integer.parseInt(mBleMsg.substring(27, 28), 16) + Integer.parseInt(mBleMsg.substring(28, 29), 16) + Integer.parseInt(mBleMsg.substring(29, 30), 16);
        }

        if (sendCode.equals("B5")) len=20;
        if (sendCode.equals("B6")) len=22;

        if (sendCode.equals("BD")) len=26;
        if (sendCode.equals("BE")) len=20;
        if (sendCode.equals("BF")) len=24;

        if (sendCode.equals("C0")) len=24;

        if (sendCode.equals("C1")) len=24;
        if (sendCode.equals("C4")) len=22;
        if (sendCode.equals("C6")) len=26;

        return len;
    }
    /**
     * isMqttConnecting stops overlapping calls; it is cleared on connect success, on failure and
     * on a synchronous MqttException. The connection itself is asynchronous, and the topic is
     * subscribed only in onSuccess.
     */
    public static void connectMQTTShangHai() throws Exception{
        if (isMqttConnecting) {
            return;
        }
        String host=ServerConfig.getMqttServer();
        isMqttConnecting = true;
        LogUtils.zxyLog("connectMQTT--------------------------------" + productKeyShanghai);



        BaseActivity.getLocalDeviceInfo(mContext,DeviceInfoEnum.DEVICE_ID);
        String deviceName = BaseActivity.getLocalDeviceInfo(mContext,DeviceInfoEnum.DEVICE_NAME);
        String deviceSecret = BaseActivity.getLocalDeviceInfo(mContext,DeviceInfoEnum.DEVICE_SECRET);




        // Credentials come from productKeyShanghai with the stored device name and secret; when no
        // option is built, clientId stays null and the username and password stay empty.
        AiotMqttOption aiotMqttOption = new AiotMqttOption().getMqttOption(productKeyShanghai, deviceName,deviceSecret);

        String clientId=null;
        String userName="";
        String passWord="";
        if (aiotMqttOption == null) {
            LogUtils.zxyLog("device info error");
        } else {
            clientId = aiotMqttOption.getClientId();
            userName = aiotMqttOption.getUsername();
            passWord = aiotMqttOption.getPassword();


        }
        // 客户端连接参数
        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        mqttConnectOptions.setUserName(userName);
        mqttConnectOptions.setPassword(passWord.toCharArray());

        // The reply topic, which subscribeTopic registers once the connect succeeds.
        String topicGet="/" + productKeyShanghai + "/" + deviceName + "/user/get";

        // The previous client is closed and its resources unregistered before it is replaced, so
        // only one client keeps the callback below.
        if (mqttAndroidClient != null) {
            mqttAndroidClient.close();
            mqttAndroidClient.unregisterResources();
        }
        mqttAndroidClient=new MqttAndroidClient(mContext,host,clientId);
        mqttAndroidClient.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                // A lost connection reconnects through whichever variant the SP_SHANGHAI
                // preference selects at that moment.
                try {
                    if ((Boolean) SharedPreferenceUtil.get(App.getContext(), "SP_SHANGHAI", false)) {
                        BluetoothLEServiceShanghai.connectMQTTShangHai();
                    } else {
                        BluetoothLEServiceShanghai.connectMQTT();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.zxyLog("connectMQTT err: " + e.getMessage());
                }
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                LogUtils.zxyLog("back topic: " + topic + ", msg: " + new String(message.getPayload()));
                // The payload is decoded as UTF-8, and its first 18 characters serve as the key; a
                // payload shorter than 18 characters makes substring throw inside the callback.
                String answerContent=new String (message.getPayload(),"UTF-8");
                //确认目前已发送指令中的sendCode ,防止重复
                String key=answerContent.substring(0,18);
                for(int i=0;i<motorCommandList.size();i++){
                    MotorCommandSend mcs2=motorCommandList.get(i);
                    if(mcs2!=null){
                        if(mcs2.getKey().equals(key)){
                            //首先更改它的返回值
                            mcs2.setAnswerContent(answerContent);
                            LogUtils.zxyLog("message from MQTT = " +answerContent);
                            break;
                        }
                    }else{
                        LogUtils.zxyLog("mcs is null ---4");
                    }
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });

        try {
            // connect returns at once; onSuccess and onFailure clear the guard flag when the
            // attempt ends.
            mqttAndroidClient.connect(mqttConnectOptions,null,new IMqttActionListener(){

                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    LogUtils.zxyLog("connect succeed");
                    isMqttConnecting=false;
                    subscribeTopic(topicGet);

                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    isMqttConnecting=false;
                    LogUtils.zxyLog("connect failed:"+exception.toString());

                }
            });

        } catch (MqttException e) {
            isMqttConnecting=false;
            e.printStackTrace();
        }
    }

    /**
     * Synchronous client used when SP_SHANGHAI is false; it is null until connectMQTT runs, and
     * isMQTTConnected treats the resulting exception as not connected.
     */
    static MqttClient sampleClient = null;
    /**
     * The product keys and secrets are read from ServerConfig once, when the class is initialised.
     */
    static String productKey = ServerConfig.getProductKey();
    static String productSecret = ServerConfig.getProductSecret();
    static String productKeyShanghai = ServerConfig.getProductKeyShanghai();
    static String productSecretShanghai = ServerConfig.getProductSecretShanghai();
    /**
     * Guard used only by connectMQTTShangHai; connectMQTT has no such check.
     */
    static boolean isMqttConnecting = false;

    /**
     * Blocking connect over the TLS socket factory from CommUtil with in-memory persistence. The
     * client id is productKey:deviceId:0, and the username is the upper-cased 32-character MD5 of
     * productKey, productSecret, deviceId and deviceSecret joined together.
     */
    public static void connectMQTT() throws Exception {
        LogUtils.zxyLog("connectMQTT--------------------------------" + productKey);
        String deviceId = BaseActivity.getLocalDeviceInfo(mContext, DeviceInfoEnum.DEVICE_ID);
        String deviceName = BaseActivity.getLocalDeviceInfo(mContext, DeviceInfoEnum.DEVICE_NAME);
        String deviceSecret = BaseActivity.getLocalDeviceInfo(mContext, DeviceInfoEnum.DEVICE_SECRET);

        // 订阅测试Topic
        final String topic = "/" + productKey + "/" + deviceName + "/get";
        // 设置接入地址
        final String host = ServerConfig.getMqttServer();
        //设置clientId
        String clientId = productKey + ":" + deviceId + ":0";
        MemoryPersistence persistence = new MemoryPersistence();
        SSLSocketFactory socketFactory = null;
        socketFactory = CommUtil.createSSLSocket(mContext);
        sampleClient = new MqttClient(host, clientId, persistence);
        MqttConnectOptions connOpts = new MqttConnectOptions();
        connOpts.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
        connOpts.setSocketFactory(socketFactory);

        String sign;
        String password;
        String secret = productKey + productSecret + deviceId + deviceSecret;
        sign = Md5.getInstance().md5_32(secret);
        password = sign.toUpperCase();
        connOpts.setUserName(password);
        // Keep-alive of 80 seconds between pings.
        connOpts.setKeepAliveInterval(80);
        LogUtils.zxyLog(clientId + "，进行连接, 目的地: " + host);
        //连接连接信息
        sampleClient.connect(connOpts);
        sampleClient.setCallback(new MqttCallback() {

            @Override
            public void connectionLost(Throwable cause) {
                // This variant only logs a lost connection; reconnecting relies on sendMQTTMessage
                // or the network receiver.
                LogUtils.zxyLog("连接失败,原因:" + cause + "HH");
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                LogUtils.zxyLog("messageArrived");

                String answerContent = new String(message.getPayload(), "UTF-8");
                //确认目前已发送指令中的sendCode ,防止重复
                String key = answerContent.substring(0, 18);

                for (int i = 0; i < motorCommandList.size(); i++) {
                    MotorCommandSend mcs2 = motorCommandList.get(i);
                    if (mcs2 != null) {
                        if (mcs2.getKey().equals(key)) {
                            //首先更改它的返回值
                            mcs2.setAnswerContent(answerContent);
                            //成功获取最原始信息
                            LogUtils.zxyLog("message from MQTT = " + new String(message.getPayload(), "UTF-8"));
                            break;
                        }
                    } else {
                        LogUtils.zxyLog("mcs is null ---4");
                    }
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                // publish后会执行到这里
            }
        });
        LogUtils.zxyLog(System.currentTimeMillis() + "连接成功:---");
        // 订阅
        sampleClient.subscribe(topic);
    }

    /**
     * Subscribes at QoS 0 through the client made by connectMQTTShangHai; the outcome is only
     * logged.
     */
    public static void subscribeTopic(String topic){
        try {
            mqttAndroidClient.subscribe(topic,0,null,new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    LogUtils.zxyLog("subscribed topic: " + topic + " succeed");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    //订阅失败
                    LogUtils.zxyLog("subscribed failed:" + exception.toString());
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }



    /**
     * When the client is not connected, the no-argument connect() is started and the publish
     * follows at once without waiting for it; delivery is QoS 0 and its result is only logged.
     */
    public static void publishMessage(String topicUpdate, String message) {
        try {
            if (!mqttAndroidClient.isConnected())
                mqttAndroidClient.connect();
            MqttMessage mqttMessage = new MqttMessage();
            mqttMessage.setPayload(message.getBytes());
            mqttMessage.setQos(0);
            LogUtils.zxyLog("topicUpdate: " + topicUpdate + ", message:" + mqttMessage);
            mqttAndroidClient.publish(topicUpdate, mqttMessage, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    LogUtils.zxyLog("publish succeed");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    LogUtils.zxyLog("publish failed");
                }
            });
        } catch (MqttException e) {
            LogUtils.zxyLog(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * When MQTT is not connected, this fetches device info (no stored device id) or starts a
     * background connect, but the publish below does not wait for either. An exception from
     * publishing reaches sendCommandByMQTT's catch and becomes a failed result.
     */
    public static void sendMQTTMessage(String sendCode, String sendContent) throws MqttException {
        LogUtils.zxyLog("发送一条消息 = "+sendContent);
        if (!isMQTTConnected()) {
            try {
                String deviceId = BaseActivity.getLocalDeviceInfo(mContext, DeviceInfoEnum.DEVICE_ID);
                if (deviceId == null || "".equals(deviceId)) {
                    getDeviceInfo(String.valueOf(BaseActivity.getUserId(mContext)));
                } else {

                    ThreadPool.getInstance().addTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if ((Boolean) SharedPreferenceUtil.get(App.getContext(), "SP_SHANGHAI", false)) {
                                    BluetoothLEServiceShanghai.connectMQTTShangHai();
                                } else {
                                    BluetoothLEServiceShanghai.connectMQTT();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The preference picks the product key in the topic "/key/deviceName/user/update" and the
        // client used; the MqttMessage built here is only used by the sampleClient branch.
        boolean isShanghai = (Boolean) SharedPreferenceUtil.get(App.getContext(), "SP_SHANGHAI", false);
        String deviceName = BaseActivity.getLocalDeviceInfo(mContext, DeviceInfoEnum.DEVICE_NAME);
        String topicUpdate = "/" + (isShanghai ? productKeyShanghai : productKey) + "/" + deviceName + "/user/update";
        // CommUtil.getSendContent wraps the code and content into the published payload; the reply
        // comes back on the subscribed get topic.
        String message = CommUtil.getSendContent(mContext, sendCode, sendContent);
        MqttMessage mqttMessage = new MqttMessage(message.getBytes());
        mqttMessage.setQos(0);
        if (isShanghai) {
            publishMessage(topicUpdate, message);
        } else {
            sampleClient.publish(topicUpdate, mqttMessage);
        }
    }

    /**
     * Any exception, such as sampleClient still being null, gives false.
     */
    public static boolean isMQTTConnected() {
        boolean ret = false;
        try {
            ret = (Boolean) SharedPreferenceUtil.get(App.getContext(), "SP_SHANGHAI", false) ? isShanghaiMQTTConnected() : sampleClient.isConnected();
        }catch (Exception e){
        }
        return ret;
    }

    /**
     * false when mqttAndroidClient is null or the check throws.
     */
    public static boolean isShanghaiMQTTConnected(){
        boolean ret = false;
        try {
            ret = mqttAndroidClient.isConnected();
        }catch (Exception e){
        }
        return ret;
    }

    /**
     * Time of the last device-info request, used to allow at most one request per 5000 ms.
     */
    private static long lastGetDeviceTime = 0;

    /**
     * Runs only when more than 5 s have passed since the last request and a top activity exists;
     * the timestamp is updated only when a request is actually queued.
     */
    private static void getDeviceInfo(String userId) {
        if(System.currentTimeMillis() - lastGetDeviceTime > 5 * 1000){
            if (CoreUtil.getTopActivity() != null) {
                lastGetDeviceTime = System.currentTimeMillis();
                Log.e("mainMQTT", "getDeviceInfo = = = = = = = = = = = = =");
                ThreadPool.getInstance().addTask(new Runnable() {
                    @Override
                    public void run() {
                        // userIdentity is the first 16 characters of the MD5 of
                        // BaseActivity.getCharacteristic, sent together with the user id and the
                        // "and" origin.
                        String iotExp = CommonUtil.MD5(BaseActivity.getCharacteristic(mContext)).substring(0, 16);
                        Map<String, Object> parameters = new HashMap<String, Object>();
                        parameters.put("userOrigin", "and");
                        parameters.put("userIdentity", iotExp);
                        parameters.put("userId", userId);
                        String src2String = HttpHelp.getData((Boolean) SharedPreferenceUtil.get(App.getContext(), "SP_SHANGHAI", false) ? "iot/Get_JsonIot_UserInfo_shanghai" : "iot/Get_JsonIot_UserInfo", parameters, true, mContext);
                        if (HttpHelp.checkSource(src2String)) {
                            Gson gson = new Gson();
                            DeviceInfo deviceInfo = gson.fromJson(src2String, DeviceInfo.class);
                            // The device id, secret and name are stored before connecting, because
                            // both connect variants read them back through
                            // BaseActivity.getLocalDeviceInfo.
                            BaseActivity.setDeviceInfo(mContext, DeviceInfoEnum.DEVICE_ID, deviceInfo.getDeviceId());
                            BaseActivity.setDeviceInfo(mContext, DeviceInfoEnum.DEVICE_SECRET, deviceInfo.getDeviceSecret());
                            BaseActivity.setDeviceInfo(mContext, DeviceInfoEnum.DEVICE_NAME, deviceInfo.getDeviceName());

                            try {
                                if ((Boolean) SharedPreferenceUtil.get(App.getContext(), "SP_SHANGHAI", false)) {
                                    connectMQTTShangHai();
                                } else {
                                    connectMQTT();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("mainMQTT", "e = " + e.toString());
                            }
                        }
                    }
                });
            }
        }

    }


    /**
     * 监听重力传感器，振动时做出一些操作
     */
    private SensorEventListener sensorEventListener = new SensorEventListener() {

        // Does nothing unless the shake-lock setting is on; otherwise it counts strong X or Y
        // readings and triggers an unlock once enough of them arrive.
        @Override
        public void onSensorChanged(SensorEvent event) {
            //如果录开关没有打开，那么这里不起作用
            if(!BaseActivity.getOpenShakeLock(mContext)){
                return;
            }

            float[] values = event.values;
            // 第一个数据是X轴上的，也就是我们现在拿手机的姿势，右边是正方向。
            // 第二个数据是Y轴上的，左边的是正方向。
            float x = values[0];
            float y = values[1];

            // 19 m/s² is about twice gravity, so holding the phone still never passes; only sharp
            // movement does.
            boolean isChangeX = Math.abs(x) > 19 ? true : false;
            boolean isChangeY = Math.abs(y) > 19 ? true : false;
            if (isChangeX || isChangeY) {
                // Each qualifying event increments the counter and schedules a reset 1500 ms
                // later. The reset posted by the first event clears the count, so six events have
                // to land within 1.5 s of the first one.
                shakesFrequency++;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shakesFrequency=0;
                    }
                }, SHAKE_TIME);
            }

            // A trigger also needs a known motor (id > 0) whose lock status is true.
            if (shakesFrequency >= SHAKE_NEED && App.getInstance().getMotorInfo().getMotorId() > 0 && App.getInstance().getMotorInfo().getLockStatus() ) {
                // The vibrating flag lets only one unlock start per burst; every qualifying event
                // afterwards posts another clear after VIBRATE_TIME, and the earliest of those
                // clears it.
                if (!vibrating) {
                    vibrating = true;
                    mVibrator.vibrate(VIBRATE_DELAY_BEGIN, -1);
                    //解锁
                    unlock();
                }
                if (vibrating) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            vibrating = false;
                        }
                    }, VIBRATE_TIME);
                }
            }
        }

        // Uses the same Bluetooth-or-fallback choice as sendCommand, but falls back to HTTP
        // instead of MQTT.
        private void unlock() {
            if (BaseActivity.getMotorDefault_bluetooth_connect_state(mContext)==Bluetooth_CONNECTED) {//也就是蓝牙连上了，实时获取蓝牙信息
                shakeUnLockByBluetooth();
            } else {
                shakeUnLockByHttp();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * True while a shake unlock is in progress; it is cleared by the delayed runnables posted in
     * onSensorChanged.
     */
    private boolean vibrating = false;

    /**
     * 震动解锁，由蓝牙实现
     */
    private void shakeUnLockByBluetooth(){
        // Runs on the thread pool because sendCommandByBluetooth blocks for up to 5 s. Success
        // needs a reply of at least 20 characters with the motor's IMEI at index 3 to 17 and "01"
        // at index 18 and 19; it then vibrates, clears the lock status and broadcasts
        // "action_unlock_success".
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                SendCommandResult src=sendCommandByBluetooth("A1","A1F"+App.getInstance().getMotorInfo().getImei());
                String answerContent=src.getAnswerContent();
                if(src.isResult()){
                    int len=answerContent.length();
                    MotorInfo motorInfo=App.getInstance().getMotorInfo();
                    if(len<20) return;
                    if(!answerContent.substring(3,18).equals(motorInfo.getImei()))
                    {
                        return;
                    }
                    if(answerContent.substring(18,20).equals("01")){
                        mVibrator.vibrate(VIBRATE_DELAY_SUCCESS);
                        App.getInstance().getMotorInfo().setLockStatus(false);
                        Intent intent = new Intent();
                        intent.setAction("action_unlock_success");
                        intent.setPackage(mContext.getPackageName());
                        ContextWrapper mContextWrapper = new ContextWrapper(mContext);
                        if (mContextWrapper != null) {
                            mContextWrapper.sendBroadcast(intent);
                        }

                    }
                }
            }
        });
    }

    private void shakeUnLockByHttp(){
        // Sends the same "A1F"+IMEI command over HTTP without a pending entry; success needs
        // answer result "02" and an answer of exactly 20 characters ending in "01".
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                String sendContent="A1F"+ App.getInstance().getMotorInfo().getImei();
                String iDS=HttpHelp.makeMotorCommandAddressId(App.getInstance().getMotorInfo().getMotorId(),"A1");
                Map<String,Object> parameters=new HashMap<String,Object>();
                parameters.put("id",iDS);
                parameters.put("motorId", App.getInstance().getMotorInfo().getMotorId());
                parameters.put("sendCode","A1");
                parameters.put("sendContent",sendContent);
                String src2String = HttpHelp.getData((Boolean) SharedPreferenceUtil.get(App.getContext(), "SP_SHANGHAI", false) ? "api/motor/Set_motorCommandAndAnswer2" : "api/motor/Set_motorCommandAndAnswer", parameters,true,mContext);
                if (HttpHelp.checkSource(src2String)) {
                    Gson gson = new Gson();
                    JsonMotor.MotorCommand motorCommand=gson.fromJson(src2String, JsonMotor.MotorCommand.class);
                    if(motorCommand.getAnswerResult().equals("02")){
                        String answerContent=motorCommand.getAnswerContent();
                        if(answerContent.length()!=20) return;
                        if(answerContent.substring(18,20).equals("01")){
                            mVibrator.vibrate(VIBRATE_DELAY_SUCCESS);
                            App.getInstance().getMotorInfo().setLockStatus(false);
                            Intent intent = new Intent();
                            intent.setAction("action_unlock_success");
                            intent.setPackage(mContext.getPackageName());
                            ContextWrapper mContextWrapper = new ContextWrapper(mContext);
                            if (mContextWrapper != null) {
                                mContextWrapper.sendBroadcast(intent);
                            }

                        }
                    }
                }

            }
        });
    }
    /**
     * Decides by whether a GATT object exists, not by the stored state, so a client whose
     * connection is still being set up already reports CONNECTED.
     */
    public static int getBluetoothState() {
        if(mBluetoothGatt!=null) {
            return Bluetooth_CONNECTED;
        }else{
            return Bluetooth_UNCONNECT;
        }
    }

    /**
     * Registers only the "network_connect" action; the receiver is removed in onDestroy.
     */
    private void registerBroadcast(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("network_connect");
        registerReceiver(broadcastReceiver, filter);
    }

    // 接收网络连接成功的广播，必要时重连mqtt
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // When MQTT is down after the network comes back, this fetches device info if no device id
        // is stored, otherwise it reconnects in the background with the variant chosen by
        // SP_SHANGHAI.
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("network_connect")){//如果是收到了网络连接成功的广播
                try{
                    if (!BluetoothLEServiceShanghai.isMQTTConnected()) {
                        Log.e("mainMQTT", "+++++++++++++++++++++++++++++++++");
                        try {

                            String deviceId = BaseActivity.getLocalDeviceInfo(mContext,DeviceInfoEnum.DEVICE_ID);
                            if (deviceId == null || "".equals(deviceId)) {
                                getDeviceInfo(String.valueOf(BaseActivity.getUserId(mContext)));
                            } else
                                ThreadPool.getInstance().addTask(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if ((Boolean) SharedPreferenceUtil.get(App.getContext(), "SP_SHANGHAI", false)) {
                                                BluetoothLEServiceShanghai.connectMQTTShangHai();
                                            } else {
                                                BluetoothLEServiceShanghai.connectMQTT();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

        }
    };

    /**
     * Posts itself again before querying, so polling every 15 minutes continues even when the
     * callback never fires. When the count exceeds the saved count it broadcasts and plays the
     * default notification sound, and then it always saves the new count: saved 2 and now 3 gives
     * a sound, while now 1 is saved silently.
     */
    class RunnableGetUnReadCount implements  Runnable{

        @Override
        public void run() {
            handlerReadCount.postDelayed(this, 15 * 60 * 1000);
            FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
                @Override
                public void onSuccess(int count) {
                    if(count>BaseActivity.getUnReadFeedbackNum(mContext)){
                        sendBroadcastUnReadCount(count);
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                        r.play();
                    }
                    //计算之后把值保存起来
                    BaseActivity.saveUnReadFeedbackNum(mContext,count);//把最新的数据放到sp之中
                }

                @Override
                public void onError(int i, String s) {

                }
            });
        }
    }
    /**
     * Created when the service instance is constructed; it runs the feedback polling and is
     * cleared in onDestroy.
     */
    Handler handlerReadCount=new Handler();

    /**
     * Sends the unread count under the extra "num" to in-package receivers, and does nothing while
     * mContext is null.
     */
    public static void sendBroadcastUnReadCount(int count){
        Intent intent = new Intent();
        intent.putExtra("num", count);
        intent.setAction("action_unread_info_count");
        if (mContext != null) {
            intent.setPackage(mContext.getPackageName());
            ContextWrapper mContextWrapper = new ContextWrapper(mContext);
            mContextWrapper.sendBroadcast(intent);
        }
    }
}
