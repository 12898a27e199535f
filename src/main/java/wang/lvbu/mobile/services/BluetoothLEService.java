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
import com.kongzue.dialogx.dialogs.PopTip;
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
import org.greenrobot.eventbus.EventBus;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.activity.App;
import wang.lvbu.mobile.activity.BaseActivity;
import wang.lvbu.mobile.bean.JsonMotor;
import wang.lvbu.mobile.bean.MotorCommandSend;
import wang.lvbu.mobile.bean.MotorInfo;
import wang.lvbu.mobile.bean.SendCommandResult;
import wang.lvbu.mobile.engine.ServerConfig;
import wang.lvbu.mobile.event.BaseEvent;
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
 * Most state is static so that activities can call connect, sendCommand and the MQTT helpers
 * without a binding; onBind returns null, so there is no bound interface.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothLEService extends Service {
    /**
     * Guards connectMQTTShangHai against starting a second asynchronous connect; it is cleared on
     * success, failure, connection loss or a thrown exception, and some callers clear it
     * themselves before calling.
     */
    public static boolean isMqttConnecting = false;
    private static final int SDK_INT_BLE = Build.VERSION_CODES.JELLY_BEAN_MR2;
    /**
     * A shake is recognised once six strong accelerometer readings are counted before the pending
     * reset fires, which happens SHAKE_TIME milliseconds after a counted reading.
     */
    private static final int SHAKE_NEED = 6;
    private static final int SHAKE_TIME = 1500;
    /**
     * Length of the LE scan window in milliseconds; when it ends, the state is set back to
     * UNCONNECT only if it is still SCAN.
     */
    private static final long SCAN_PERIOD = 10000;
    /**
     * Milliseconds sendCommandByBluetooth waits for a matching answer before giving up with
     * bleServer_bleNotAnswer.
     */
    public static final int VALUE_BLUETOOTH_COMMAND_OVERTIME = 5000;
    /**
     * Age in milliseconds after which isMotorCommandExist treats a pending entry as stale and
     * drops it; it applies to entries from every transport, not only Bluetooth.
     */
    public static final int VALUE_BLUETOOTH_COMMAND_KEEP = 60000;
    /**
     * Milliseconds sendCommandByMQTT polls for an answer, twice the Bluetooth wait.
     */
    public static final int VALUE_MQTT_COMMAND_OVERTIME = 10000;
    /**
     * Length in milliseconds of the single vibration played when an unlock answer reports success.
     */
    private static final int VIBRATE_DELAY_SUCCESS = 1000;
    /**
     * After a shake triggers, vibrating stays true for this many milliseconds, so further shakes
     * in that window send no second unlock.
     */
    private static final int VIBRATE_TIME = 5000;
    /**
     * Vibrator pattern with no initial delay followed by fifteen 50 ms steps alternating on and
     * off, giving eight pulses over 750 ms; it is played with repeat index -1, so once.
     */
    private static final long[] VIBRATE_DELAY_BEGIN = new long[]{0, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50};

    /**
     * Re-posts itself on the UI thread every 4000 ms and prints a timestamp, keeping a periodic
     * task alive for as long as the service lives.
     */
    Runnable runnable = () -> {
        System.out.println("keep alive：" + System.currentTimeMillis());
        aliveCreate();
    };

    /**
     * Schedules the next run; because the runnable calls this again, one call starts an endless
     * four-second cycle until aliveDestroy removes it.
     */
    private void aliveCreate(){
        HandlerUtil.runOnUiThreadDelay(runnable, 4000);
    }

    /**
     * Removes the pending keep-alive run; after this the cycle stops, since each run schedules the
     * next.
     */
    private void aliveDestroy() {
        HandlerUtil.removeRunnable(runnable);
    }


    /**
     * Service and characteristic identifiers on the standard Bluetooth base UUID; all GATT reads
     * and writes below look characteristics up under UUID_SERVICE.
     */
    private static final UUID UUID_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_WRITE = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * UUID_READ and UUID_WRITE hold the same value, so notifications and command writes use one
     * characteristic.
     */
    private static final UUID UUID_READ = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * Second writable characteristic, used only by sendSwitchByBluetooth for raw byte payloads.
     */
    private static final UUID UUID_WRITE_2 = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");

    /**
     * True only when the device reports the BLE feature and an adapter exists; connect returns
     * early when false, so mBluetoothAdapter is non-null on every later path of connect.
     */
    private static boolean mBLESupport = false;
    private static BluetoothAdapter mBluetoothAdapter;
    private static BluetoothAdapter.LeScanCallback mLeScanCallback;
    /**
     * The single active GATT connection, set by connectBluetooth and cleared by close;
     * getBluetoothState reports CONNECTED just when this is non-null.
     */
    private static BluetoothGatt mBluetoothGatt;
    private static BluetoothGattCallback mGattCallback;
    /**
     * Application context captured in onCreate; static methods use it for broadcasts, toasts and
     * stored settings, and several of them call getString on it without a null check, so they need
     * the service to have been created.
     */
    private static Context mContext;
  /**
   * Handler created in onCreate on the service's thread; it runs the scan timeout and the shake
   * and vibration resets.
   */
  private static Handler mHandler;

    /**
     * Connection states shared with BaseActivity's stored value; the stored value, not
     * mBluetoothStatus, decides whether sendCommand uses Bluetooth.
     */
    public static final int Bluetooth_UNCONNECT = 0;
    public static final int Bluetooth_CONNECTING = 1;
    public static final int Bluetooth_CONNECTED = 2;
    public static final int Bluetooth_SCAN = 3;

    /**
     * In-memory copy of the state, updated on connect, failure and disconnect, while other code
     * reads the stored value instead.
     */
    public static int mBluetoothStatus = Bluetooth_UNCONNECT;
    private static Vibrator mVibrator;
    /**
     * Address of the device mBluetoothGatt was opened for, so connectBluetooth can reuse the
     * existing GATT object for the same address.
     */
    private static String mBluetoothDeviceAddress;
    /**
     * Accumulates notification text until a complete frame is present; frames can be split across
     * notifications, and doBluetoothMessage consumes a frame from the front and keeps the
     * remainder.
     */
    private static String mMsgFromBluetooth = "";

    /**
     * Pending commands shared by every send path and every answer path; a Vector so the polling
     * threads and the callback threads can add, read and remove entries concurrently.
     */
    private static Vector<MotorCommandSend> motorCommandList = new Vector<MotorCommandSend>();
    /**
     * Frame codes doBluetoothMessage accepts at the start of the buffer; anything else clears the
     * buffer.
     */
    private static List<String> mCodeList = new ArrayList<>();

    static {
        // Twenty-one codes are listed, and doBluetoothMessage assigns a frame length to each of
        // them, so an upper-case listed code never reaches the len == 0 discard.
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

    /**
     * Sets up the shared static state, the accelerometer listener, the Bluetooth adapter and the
     * GATT callbacks, then starts the unread-count poll and the network receiver; the static API
     * depends on this having run.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        aliveCreate();
        // The application context is stored rather than the service so that static code can use
        // it; it is never cleared in onDestroy.
        mContext = getApplicationContext();
        mHandler = new Handler();

        // The accelerometer listener is registered even when BLE is unavailable, so the shake
        // unlock can still go through HTTP.
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

        if (sensorManager != null) {
            Sensor mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(sensorEventListener, mSensor, SensorManager.SENSOR_DELAY_UI);
        }

        // The GATT callback is built whenever the SDK is new enough, even when BLE support is
        // false, but connect refuses to run in that case.
        if (Build.VERSION.SDK_INT >= SDK_INT_BLE) {
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                mBLESupport = false;
            } else {
                BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

                mBluetoothAdapter = bluetoothManager.getAdapter();
                if (mBluetoothAdapter == null) {
                    mBLESupport = false;
                } else {
                    mBLESupport = true;

                    // Turns the adapter on without asking the user; enabling completes
                    // asynchronously, so the adapter may still be off when the first connect call
                    // arrives.
                    if (!mBluetoothAdapter.isEnabled()) {
                        mBluetoothAdapter.enable();
                    }

                    // Scan results are compared with the motor's stored address; a result with a
                    // different address or a signal of -100 or weaker is ignored.
                    mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                        @Override
                        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                            String address = App.getInstance().getMotorInfo().getBluetoothAddress();

                            // device.getAddress() is the receiver of equals, so a null stored
                            // address simply never matches instead of throwing.
                            if (device.getAddress().equals(address) && rssi > -100) {
                                Log.e("main_BLE", "扫描到了 = " + DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));

                                sendBroadcastBluetoothConnectStep("action_ble_SCAN_SUCCESS");
                                // Scanning is stopped before connecting so the same device is not
                                // handled again by later scan results.
                                mBluetoothAdapter.stopLeScan(mLeScanCallback);

                                connectBluetooth(address);
                            }
                        }
                    };
                }
            }

            // Drives the connection lifecycle: connect, then service discovery, then enabling
            // notifications, after which incoming data flows to doBluetoothMessage.
            mGattCallback = new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    // Only a CONNECTED state with GATT_SUCCESS counts as connected; any other
                    // combination, including a disconnect after a successful link, takes the
                    // failure branch.
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        Log.e("main_BLE", "连接上了 = " + DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                        sendBroadcastBluetoothConnectStep("action_ble_CONNECT_SUCCESS");
                        mBluetoothStatus = Bluetooth_CONNECTED;
                        // Services must be discovered before getService works; notification setup
                        // waits for onServicesDiscovered.
                        mBluetoothGatt.discoverServices();

                        // The state-changed broadcast is sent only when the stored state actually
                        // changes, so repeated connect callbacks do not notify listeners twice.
                        if (BaseActivity.getMotorDefault_bluetooth_connect_state(mContext) != Bluetooth_CONNECTED) {
                            BaseActivity.saveMotorDefault_bluetooth_connect_state(mContext, Bluetooth_CONNECTED);
                            sendBroadcastBluetoothConnectStateChanged();
                        }
                    } else {
                        // A failure closes and drops the GATT object, so the next connectBluetooth
                        // opens a new one instead of reusing it.
                        Log.e("main_BLE", "没有连接上 = " + DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                        sendBroadcastBluetoothConnectStep("action_ble_CONNECT_FAIL");
                        mBluetoothStatus = Bluetooth_UNCONNECT;
                        close();
                        mBluetoothGatt = null;
                        BaseActivity.saveMotorDefault_bluetooth_connect_state(mContext, Bluetooth_UNCONNECT);
                        sendBroadcastBluetoothConnectStateChanged();
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    super.onServicesDiscovered(gatt, status);
                    // On success, notifications are enabled on the read characteristic so the
                    // motor's answers arrive through onCharacteristicChanged; getService returning
                    // null here would throw.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        BluetoothGattCharacteristic gc = mBluetoothGatt.getService(UUID_SERVICE).getCharacteristic(UUID_READ);
                        mBluetoothGatt.setCharacteristicNotification(gc, true);
                    }
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    super.onCharacteristicRead(gatt, characteristic, status);
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    super.onCharacteristicChanged(gatt, characteristic);

                    // The raw bytes are broadcast as action_bluetooth_value for any listener
                    // before the text form is fed to the frame parser.
                    Intent intent = new Intent();
                    intent.putExtra("value", characteristic.getValue());
                    intent.setAction("action_bluetooth_value");
                    ContextWrapper mContextWrapper = new ContextWrapper(mContext);
                    mContextWrapper.sendBroadcast(intent);

                    // The bytes are turned into text with StringUtil.hex2String;
                    // doBluetoothMessage works on this text, so all its lengths and offsets count
                    // characters, not bytes.
                    String value = StringUtil.hex2String(characteristic.getValue());
                    Log.e("mainBLEDO", "NUM0 value = " + value);

                    doBluetoothMessage(value);
                    super.onCharacteristicChanged(gatt, characteristic);
                }

                // Forwards a signal-strength reading as an action_ble_signal_strength broadcast
                // with the value in the rssi extra.
                @Override
                public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                    super.onReadRemoteRssi(gatt, rssi, status);
                    Intent intent = new Intent();
                    intent.putExtra("rssi", rssi);
                    intent.setAction("action_ble_signal_strength");
                    ContextWrapper mContextWrapper = new ContextWrapper(mContext);
                    mContextWrapper.sendBroadcast(intent);
                    Log.e("main", "rssi的值是 = " + rssi);
                }
            };
        }
        // The first unread-count check runs two seconds after creation, and each run schedules the
        // next itself.
        handlerReadCount.postDelayed(new RunnableGetUnReadCount(), 2000);
        registerBroadcast();
    }

    /**
     * On Android O and later, setForegroundNotification is called on every start before the
     * default handling.
     */
    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setForegroundNotification();
        }
        return super.onStartCommand(intent, flag, startId);
    }

    /**
     * Creates the notification channel and briefly puts the service in the foreground.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void setForegroundNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ONE_ID = "access_log_channel";
        CharSequence CHANNEL_ONE_NAME = "channel_1";
        NotificationChannel channel;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            channel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(this).
                    setChannelId(CHANNEL_ONE_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .build();
            // startForeground is followed at once by stopForeground(true), which leaves the
            // foreground state and removes the notification again.
            startForeground(1, notification);
            stopForeground(true);
        }
    }

    /**
     * Stops the keep-alive cycle, the network receiver, the sensor listener and the unread-count
     * poll; the GATT link and the MQTT clients are not closed here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        aliveDestroy();
        unregisterReceiver(broadcastReceiver);
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(sensorEventListener);
        handlerReadCount.removeCallbacksAndMessages(null);
    }

    /**
     * Number of strong readings counted since the last reset; a reset is posted SHAKE_TIME ms
     * after each counted reading and sets it back to zero.
     */
    private int shakesFrequency = 0;
    /**
     * Set when a shake triggers an unlock so that later readings do not trigger another one until
     * the VIBRATE_TIME reset clears it.
     */
    private boolean vibrating = false;
    /**
     * Turns accelerometer readings into a shake gesture that sends one unlock command to the
     * motor.
     */
    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Does nothing unless the shake-lock setting is on, so no counting happens while it is
            // off.
            if (!BaseActivity.getOpenShakeLock(mContext)) {
                return;
            }

            float varX = event.values[0];
            float varY = event.values[1];
            // Only the X and Y axes are checked, and either one above 19 in absolute value counts
            // a reading; Z is ignored.
            if (Math.abs(varX) > 19 || Math.abs(varY) > 19) {
                shakesFrequency++;

                // Each counted reading posts its own reset; the earliest one fires SHAKE_TIME ms
                // after the first counted reading and zeroes the count, so all six readings must
                // arrive before that.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shakesFrequency = 0;
                    }
                }, SHAKE_TIME);
            }

            // Once the count reaches SHAKE_NEED it stays there until a reset fires, so every
            // reading in between re-enters this block.
            if (shakesFrequency >= SHAKE_NEED) {
                // No unlock is sent when there is no motor selected (id zero or less) or the motor
                // is already marked unlocked.
                if (App.getInstance().getMotorInfo().getMotorId() <= 0 || !App.getInstance().getMotorInfo().getLockStatus()) {
                    return;
                }

                // The vibrating flag makes the vibration and the unlock happen once per trigger,
                // even though this block runs for several readings in a row.
                if (!vibrating) {
                    vibrating = true;
                    mVibrator.vibrate(VIBRATE_DELAY_BEGIN, -1);
                    unlock();
                }

                // Every reading that passes here posts another reset; the first of them fires
                // VIBRATE_TIME ms after the trigger and allows the next unlock.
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

        // Picks Bluetooth when the stored state is CONNECTED and HTTP otherwise; both variants run
        // on the thread pool, so the sensor callback is not blocked.
        private void unlock() {
            if (BaseActivity.getMotorDefault_bluetooth_connect_state(mContext) == Bluetooth_CONNECTED) {
                shakeUnLockByBluetooth();
            } else {
                shakeUnLockByHttp();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };


    /*蓝牙连接********************************************************************************************************************************************************************************************/

    public static void connect() {
        // Starts a connection to the stored motor address: validates support, address, state and
        // adapter, moves to SCAN, arms a SCAN_PERIOD timeout, starts an LE scan and also tries a
        // direct connect right away.
        Log.e("main_BLE", "准备连接 = " + DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        sendBroadcastBluetoothConnectStep("action_ble_PREPARE_CONNECT");

        // Every refusal shows a toast only when mContext is set and returns without changing the
        // stored state.
        if (!mBLESupport) {
            if (mContext != null) {
                Toast.makeText(mContext, mContext.getString(R.string.toast_comm_bleNotSupport), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // The address is validated here because getRemoteDevice in connectBluetooth rejects
        // malformed addresses with an exception.
        if (!StringHelper.checkBluetoothAddress(App.getInstance().getMotorInfo().getBluetoothAddress())) {
            if (mContext != null) {
                Toast.makeText(mContext, mContext.getString(R.string.toast_comm_bleAddressIsError), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // A connect while scanning, connecting or connected is refused, so the stored state must
        // be UNCONNECT for a new attempt.
        if (BaseActivity.getMotorDefault_bluetooth_connect_state(mContext) != Bluetooth_UNCONNECT) {
            if (mContext != null) {
                Toast.makeText(mContext, mContext.getString(R.string.toast_comm_bleIsNotUnConnected), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // A disabled adapter is switched on, but this attempt still ends here; the user has to
        // call connect again once the adapter is on.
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

        // The state is stored as SCAN before the scan starts, so the timeout below can tell
        // whether anything moved it on.
        BaseActivity.saveMotorDefault_bluetooth_connect_state(mContext, Bluetooth_SCAN);
        sendBroadcastBluetoothConnectStateChanged();

        // After SCAN_PERIOD the scan is stopped; only if the state is still SCAN is it reported as
        // a scan failure and reset to UNCONNECT, so a link that reached CONNECTING or CONNECTED is
        // left alone.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                if (BaseActivity.getMotorDefault_bluetooth_connect_state(mContext) == Bluetooth_SCAN) {
                    Log.e("main_BLE", "没有扫描到相关设备 = " + DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                    sendBroadcastBluetoothConnectStep("action_ble_SCAN_FAIL");
                    BaseActivity.saveMotorDefault_bluetooth_connect_state(mContext, Bluetooth_UNCONNECT);
                    sendBroadcastBluetoothConnectStateChanged();
                }
            }
        }, SCAN_PERIOD);

        // The scan and the direct connect below run side by side; whichever finds the device first
        // moves the state to CONNECTING.
        mBluetoothAdapter.startLeScan(mLeScanCallback);

        // The direct connect moves the state to CONNECTING at once, so the scan timeout will not
        // report a failure once this branch runs.
        String address = App.getInstance().getMotorInfo().getBluetoothAddress();
        if (address != null) {
            connectBluetooth(address);
        }

        Log.e("main_BLE", "开始扫描 = " + DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        sendBroadcastBluetoothConnectStep("action_ble_START_SCAN");
    }

    /**
     * Stores CONNECTING, then either reconnects the existing GATT object for the same address or
     * opens a new one with autoConnect false; returns false only when no remote device is
     * obtained.
     */
    private static boolean connectBluetooth(String address) {
        BaseActivity.saveMotorDefault_bluetooth_connect_state(mContext, Bluetooth_CONNECTING);
        sendBroadcastBluetoothConnectStateChanged();

        // Reuse requires both a live GATT object and a matching saved address; a different address
        // falls through to a new connectGatt, and the old object is not closed here.
        if (mBluetoothGatt != null && mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)) {
            sendBroadcastBluetoothConnectStep("action_ble_CONNECTING_DEVICE");
            return mBluetoothGatt.connect();
        }

        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.e("main_BLE", "没有获取到远程设备!");
            sendBroadcastBluetoothConnectStep("action_ble_CAN_NOT_GET_RREMOTE_DEVICE");
            return false;
        }

        sendBroadcastBluetoothConnectStep("action_ble_CONNECTING_DEVICE");
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        return true;
    }

    /**
     * Stops any scan, stores UNCONNECT and broadcasts it, then disconnects and closes the GATT
     * object.
     */
    public static void disConnect() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mBluetoothAdapter.cancelDiscovery();
        }

        // The stored state is set to UNCONNECT before the link is torn down, so sendCommand
        // switches to MQTT immediately.
        mBluetoothStatus = Bluetooth_UNCONNECT;
        BaseActivity.saveMotorDefault_bluetooth_connect_state(mContext, Bluetooth_UNCONNECT);
        sendBroadcastBluetoothConnectStateChanged();

        // disconnect is followed straight away by close, which also nulls mBluetoothGatt.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            close();
        }

        if (BaseActivity.getMotorDefault_bluetooth_connect_state(mContext) == Bluetooth_CONNECTED) {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
                mBluetoothStatus = Bluetooth_UNCONNECT;
                BaseActivity.saveMotorDefault_bluetooth_connect_state(mContext, Bluetooth_UNCONNECT);
            }
        }
    }

    /**
     * Releases the GATT object and clears the reference; safe to call repeatedly because a null
     * reference returns at once.
     */
    public static void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    /**
     * Tells listeners to re-read the stored connection state; the broadcast carries no extras, and
     * nothing is sent before onCreate has set mContext.
     */
    private static void sendBroadcastBluetoothConnectStateChanged() {
        Intent intent = new Intent();
        intent.setAction("action_bluetooth_connect_state_changed");
        if (mContext != null) {
            ContextWrapper mContextWrapper = new ContextWrapper(mContext);
            mContextWrapper.sendBroadcast(intent);
        }
    }

    /**
     * Reports one step of the connect procedure, using the step name itself as the broadcast
     * action.
     */
    private static void sendBroadcastBluetoothConnectStep(String step) {
        Intent intent = new Intent();
        intent.setAction(step);
        if (mContext != null) {
            ContextWrapper mContextWrapper = new ContextWrapper(mContext);
            mContextWrapper.sendBroadcast(intent);
        }
    }

    /**
     * Single entry point for commands: Bluetooth when the stored state is CONNECTED, MQTT
     * otherwise; any exception from either path is turned into a failed result carrying its
     * message, so callers always get a result object.
     */
    public static SendCommandResult sendCommand(String sendCode, String sendContent) {
        try {
            if (BaseActivity.getMotorDefault_bluetooth_connect_state(mContext) == Bluetooth_CONNECTED) {
                return sendCommandByBluetooth(sendCode, sendContent);
            } else {
                return sendCommandByMQTT(sendCode, sendContent);
            }
        } catch (Exception e) {
            SendCommandResult mResult = new SendCommandResult();
            mResult.setResult(false);
            mResult.setErrorMessage(e.getLocalizedMessage());
            return mResult;
        }
    }

    /**
     * Sends a command through the server's HTTP API and blocks until the response; the pending
     * entry exists only for the duration of the request, so it serves purely as a duplicate guard.
     */
    public static SendCommandResult sendCommandByHttp(String sendCode, String sendContent) {
        SendCommandResult mSendCommandResult = new SendCommandResult();

        // Content shorter than 18 characters cannot form a key and is rejected; a null sendContent
        // would throw here.
        if (sendContent.length() < 18) {
            mSendCommandResult.setResult(false);
            mSendCommandResult.setErrorMessage(mContext.getString(R.string.bleServer_commandError));
            return mSendCommandResult;
        }

        // An offline motor is rejected before any request, since the server relays the command to
        // the motor.
        if (!App.getInstance().getMotorInfo().getIsOnline()) {
            mSendCommandResult.setResult(false);
            mSendCommandResult.setErrorMessage(mContext.getString(R.string.bleServer_motorIsOffLine));
            return mSendCommandResult;
        }

        // The first 18 characters form the key used for duplicate detection and answer matching,
        // for example "A1F" followed by a 15-character IMEI.
        String mKey = sendContent.substring(0, 18);
        if (isMotorCommandExist(mKey)) {
            mSendCommandResult.setResult(false);
            mSendCommandResult.setErrorMessage(mContext.getString(R.string.bleServer_commandRepeated));
            return mSendCommandResult;
        }

        // The entry is registered before the request so that a second send with the same key
        // during the request is rejected as repeated.
        MotorCommandSend mMotorCommandSend = new MotorCommandSend();
        mMotorCommandSend.setKey(mKey);
        mMotorCommandSend.setSendDate(new Date());
        motorCommandList.add(mMotorCommandSend);

        String motorCommandAddressId = HttpHelp.makeMotorCommandAddressId(App.getInstance().getMotorInfo().getMotorId(), sendCode);

        Map<String, Object> map = new HashMap<>();
        map.put("id", motorCommandAddressId);
        map.put("motorId", App.getInstance().getMotorInfo().getMotorId());
        map.put("sendCode", sendCode);
        map.put("sendContent", sendContent);

        // The SP_SHANGHAI setting chooses between two server endpoints; the same flag selects the
        // MQTT client elsewhere.
        boolean isShanghai = (boolean) SharedPreferenceUtil.get(App.getContext(), "SP_SHANGHAI", false);
        String source = HttpHelp.getData(isShanghai ? "api/motor/Set_motorCommandAndAnswer2" : "api/motor/Set_motorCommandAndAnswer", map, true, mContext);
        // The entry is removed whatever the outcome, because the HTTP response already carries the
        // answer.
        motorCommandList.remove(mMotorCommandSend);
        if (HttpHelp.checkSource(source)) {
            Gson gson = new Gson();
            JsonMotor.MotorCommand mMotorCommand = gson.fromJson(source, JsonMotor.MotorCommand.class);

            // Only an answer result of "02" counts as success; its answer content is returned to
            // the caller.
            if (mMotorCommand.getAnswerResult().equals("02")) {
                mSendCommandResult.setResult(true);
                mSendCommandResult.setAnswerContent(mMotorCommand.getAnswerContent());
                return mSendCommandResult;
            } else {
                mSendCommandResult.setResult(false);
                mSendCommandResult.setErrorMessage(mContext.getString(R.string.toast_comm_motorCommandAnswerError));
                return mSendCommandResult;
            }
        } else {
            mSendCommandResult.setResult(false);
            mSendCommandResult.setErrorMessage(HttpHelp.source2Message(mContext, source));
            return mSendCommandResult;
        }
    }

    /**
     * Publishes a command over MQTT, then blocks the calling thread, polling every 30 ms for up to
     * VALUE_MQTT_COMMAND_OVERTIME ms until messageArrived fills in the answer for the same key.
     */
    public static SendCommandResult sendCommandByMQTT(String sendCode, String sendContent) {
        LogUtils.zxyLog("sendCommandByMQTT");
        SendCommandResult mSendCommandResult = new SendCommandResult();
        if (sendContent.length() < 18) {
            mSendCommandResult.setResult(false);
            mSendCommandResult.setErrorMessage(mContext.getString(R.string.bleServer_commandError));
            return mSendCommandResult;
        }

        {
            // When the motor is offline the method returns a failure before publishing; the error
            // message is set only when mContext exists.
            if (!App.getInstance().getMotorInfo().getIsOnline()) {
                mSendCommandResult.setResult(false);
                if (mContext != null) {
                    long appExtraFirmwareVersion = Long.decode(App.getInstance().getMotorInfo().getFirmwareVersion());
                    mSendCommandResult.setErrorMessage(mContext.getString(R.string.bleServer_motorIsOffLine));
                }
                return mSendCommandResult;
            }
        }

        // An entry with the same 18-character key younger than VALUE_BLUETOOTH_COMMAND_KEEP makes
        // this send fail as repeated.
        String mKey = sendContent.substring(0, 18);
        if (isMotorCommandExist(mKey)) {
            mSendCommandResult.setResult(false);
            if (mContext != null) {
                mSendCommandResult.setErrorMessage(mContext.getString(R.string.bleServer_commandRepeated));
            }
            return mSendCommandResult;
        }

        // The empty answer marks the entry as waiting; the polling loop treats any non-empty
        // answer as the reply.
        MotorCommandSend mMotorCommandSend = new MotorCommandSend();
        mMotorCommandSend.setKey(mKey);
        mMotorCommandSend.setSendDate(new Date());
        mMotorCommandSend.setAnswerContent("");
        mMotorCommandSend.setSendCode(sendCode);
        motorCommandList.add(mMotorCommandSend);

        try {
            // sendMQTTMessage may start a reconnect in the background but publishes right away, so
            // a disconnected client usually fails here and the catch returns the exception
            // message.
            sendMQTTMessage(sendCode, sendContent);
            long timeStamp1 = new Date().getTime();

            // Example: a send at t = 0 with an answer stored at 2.1 s returns within about 30 ms
            // of that; with no answer, the check after 10 s removes the entry and returns a
            // failure.
            while (true) {
                for (int i = 0; i < motorCommandList.size(); i++) {
                    MotorCommandSend mcs = motorCommandList.get(i);
                    if (mcs != null && mcs.getKey().equals(mKey)) {
                        if (!mcs.getAnswerContent().equals("")) {
                            mSendCommandResult.setResult(true);
                            mSendCommandResult.setAnswerContent(mcs.getAnswerContent());
                            motorCommandList.remove(mMotorCommandSend);
                            return mSendCommandResult;
                        }
                    } else if (mcs == null) {
                        Log.e("mainBLEDO", "mcs is null ---1");
                    }
                }

                long timeStamp2 = new Date().getTime();
                // The timeout is checked after each full scan of the list, so the loop runs at
                // least once even if the answer arrives immediately.
                if (timeStamp2 - timeStamp1 > VALUE_MQTT_COMMAND_OVERTIME) {
                    motorCommandList.remove(mMotorCommandSend);
                    mSendCommandResult.setResult(false);
                    if (mContext != null) {
                        mSendCommandResult.setErrorMessage(mContext.getString(R.string.toast_comm_motorCommandAnswerError));
                    }
                    return mSendCommandResult;
                }

                BaseActivity.sleep(30);
            }
        } catch (Exception e) {
            motorCommandList.remove(mMotorCommandSend);
            mSendCommandResult.setResult(false);
            mSendCommandResult.setErrorMessage(e.getLocalizedMessage());
            return mSendCommandResult;
        }
    }

    /**
     * Writes a command to the GATT write characteristic and blocks the calling thread for up to
     * VALUE_BLUETOOTH_COMMAND_OVERTIME ms while doBluetoothMessage, on the GATT callback thread,
     * fills in the answer; callers such as shakeUnLockByBluetooth run it on the thread pool.
     */
    @SuppressLint("NewApi")
    public static SendCommandResult sendCommandByBluetooth(String sendCode, String sendContent) {
        SendCommandResult mSendCommandResult = new SendCommandResult();

        if (BaseActivity.getMotorDefault_bluetooth_connect_state(mContext) != Bluetooth_CONNECTED) {
            mSendCommandResult.setResult(false);
            mSendCommandResult.setErrorMessage(mContext.getString(R.string.bleServer_bleNotConnect));
            return mSendCommandResult;
        }

        if (sendContent.length() < 18) {
            mSendCommandResult.setResult(false);
            mSendCommandResult.setErrorMessage(mContext.getString(R.string.bleServer_commandError));
            return mSendCommandResult;
        }

        // Checks that the link is fully set up, including discovered services, before anything is
        // registered, so an unready link leaves no pending entry behind.
        if (mBluetoothGatt == null || mBluetoothGatt.getService(UUID_SERVICE) == null || mBluetoothGatt.getService(UUID_SERVICE).getCharacteristic(UUID_WRITE) == null) {
            mSendCommandResult.setResult(false);
            mSendCommandResult.setErrorMessage(mContext.getString(R.string.bleServer_bleNotReady));
            return mSendCommandResult;
        }

        // Content shorter than 18 characters was already rejected, so this substring cannot throw.
        String mKey = sendContent.substring(0, 18);
        if (isMotorCommandExist(mKey)) {
            mSendCommandResult.setResult(false);
            mSendCommandResult.setErrorMessage(mContext.getString(R.string.bleServer_commandRepeated));
            return mSendCommandResult;
        }

        // The entry records code, content and send time; isMotorCommandExist uses the time to
        // expire it after VALUE_BLUETOOTH_COMMAND_KEEP.
        MotorCommandSend mMotorCommandSend = new MotorCommandSend();
        mMotorCommandSend.setKey(mKey);
        mMotorCommandSend.setSendDate(new Date());
        mMotorCommandSend.setAnswerContent("");
        mMotorCommandSend.setSendCode(sendCode);
        mMotorCommandSend.setSendContent(sendContent);

        motorCommandList.add(mMotorCommandSend);
        Log.e("mainBLEDO", "···蓝牙添加一条发送记录···" + mMotorCommandSend.toString());

        for (int i = 0; i < motorCommandList.size(); i++) {
            MotorCommandSend mcs = motorCommandList.get(i);
        }

        try {
            BluetoothGattCharacteristic gc = mBluetoothGatt.getService(UUID_SERVICE).getCharacteristic(UUID_WRITE);
            // The content text is converted to bytes with StringUtil.string2Hex, the reverse
            // direction of the hex2String call used on incoming notifications.
            gc.setValue(StringUtil.string2Hex(sendContent));
            mBluetoothGatt.writeCharacteristic(gc);
            long timeStamp1 = new Date().getTime();

            // The answer is matched by key rather than by object, so whichever entry
            // doBluetoothMessage updated for this key ends the wait.
            while (true) {
                for (int i = 0; i < motorCommandList.size(); i++) {
                    MotorCommandSend mcs = motorCommandList.get(i);
                    if (mcs != null && mcs.getKey().equals(mKey)) {
                        if (!mcs.getAnswerContent().equals("")) {
                            mSendCommandResult.setResult(true);
                            mSendCommandResult.setAnswerContent(mcs.getAnswerContent());
                            motorCommandList.remove(mMotorCommandSend);
                            return mSendCommandResult;
                        }
                    } else if (mcs == null) {
                        Log.e("mainBLEDO", "mcs is null ---2");
                    }
                }

                long timeStamp2 = new Date().getTime();
                // On timeout the entry is removed so that the same command can be sent again at
                // once, without waiting for VALUE_BLUETOOTH_COMMAND_KEEP.
                if (timeStamp2 - timeStamp1 > VALUE_BLUETOOTH_COMMAND_OVERTIME) {
                    motorCommandList.remove(mMotorCommandSend);
                    mSendCommandResult.setResult(false);
                    mSendCommandResult.setErrorMessage(mContext.getString(R.string.bleServer_bleNotAnswer));
                    return mSendCommandResult;
                }

                BaseActivity.sleep(30);
            }
        } catch (Exception e1) {
            Log.e("mainBLEDOV", "ee1 = " + e1.toString());
            motorCommandList.remove(mMotorCommandSend);
            mSendCommandResult.setResult(false);
            mSendCommandResult.setErrorMessage(e1.getLocalizedMessage());
            return mSendCommandResult;
        }
    }

    /**
     * Writes raw bytes to the second characteristic without registering a pending entry or waiting
     * for an answer; it returns true once writeCharacteristic has been called, whatever that call
     * returns.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean sendSwitchByBluetooth(byte[] data) {
        if (BaseActivity.getMotorDefault_bluetooth_connect_state(mContext) != Bluetooth_CONNECTED) {
            return false;
        }

        if (mBluetoothGatt == null || mBluetoothGatt.getService(UUID_SERVICE) == null || mBluetoothGatt.getService(UUID_SERVICE).getCharacteristic(UUID_WRITE_2) == null) {
           return false;
        }

        try {
            BluetoothGattCharacteristic gc = mBluetoothGatt.getService(UUID_SERVICE).getCharacteristic(UUID_WRITE_2);
            gc.setValue(data);
            mBluetoothGatt.writeCharacteristic(gc);
            return true;
        } catch (Exception ee) {
            return false;
        }
    }

    /**
     * Writes raw bytes to the command characteristic without waiting for an answer; it returns
     * false when not connected, not ready, or given null or empty data.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean sendDataByBluetooth(byte[] data) {
        if (BaseActivity.getMotorDefault_bluetooth_connect_state(mContext) != Bluetooth_CONNECTED) {
            return false;
        }

        if (mBluetoothGatt == null || mBluetoothGatt.getService(UUID_SERVICE) == null || mBluetoothGatt.getService(UUID_SERVICE).getCharacteristic(UUID_WRITE) == null) {
            return false;
        }

        if (data == null) {
            return false;
        }

        if (data.length == 0) {
            return false;
        }

        try {
            BluetoothGattCharacteristic gc = mBluetoothGatt.getService(UUID_SERVICE).getCharacteristic(UUID_WRITE);
            gc.setValue(data);
            mBluetoothGatt.writeCharacteristic(gc);
            return true;
        } catch (Exception ee) {
            return false;
        }
    }

    /**
     * Reports whether a pending entry with this key is younger than VALUE_BLUETOOTH_COMMAND_KEEP;
     * the first entry with the key decides, and a stale one is removed and reported as absent.
     */
    public static boolean isMotorCommandExist(@Nullable String key) {
        for (int i = 0; i < motorCommandList.size(); i++) {
            MotorCommandSend mcs = motorCommandList.get(i);
            if (mcs == null) {
                continue;
            }

            // A null key matches nothing, so the method returns false for it.
            if (key != null && mcs != null && mcs.getKey().equals(key)) {
                long timeStamp = new Date().getTime();
                long timeBetween = timeStamp - mcs.getSendDate().getTime();
                // Example: an entry sent 30 000 ms ago blocks a new send; one sent 61 000 ms ago
                // is dropped and the new send proceeds.
                if (timeBetween > VALUE_BLUETOOTH_COMMAND_KEEP) {
                    motorCommandList.remove(mcs);
                    return false;
                } else {
                    return true;
                }
            } else if (mcs == null) {
                Log.e("mainBLEDO", "mcs is null ---3");
            }
        }

        return false;
    }


    /*接受返回和管理*****************************************************************************************************************************************************************************************************/

    static String productKey = ServerConfig.getProductKey();
    /**
     * Credentials read from ServerConfig once at class load; the plain pair is used by
     * connectMQTT, the Shanghai pair by connectMQTTShangHai and the Shanghai publish topic.
     */
    static String productSecret = ServerConfig.getProductSecret();
    /**
     * Blocking Paho client used when SP_SHANGHAI is false; created anew on each connectMQTT call.
     */
    static MqttClient sampleClient = null;

    static String productKeyShanghai = ServerConfig.getProductKeyShanghai();
    static String productSecretShanghai = ServerConfig.getProductSecretShanghai();
    /**
     * Asynchronous Android Paho client used when SP_SHANGHAI is true; a new connect closes and
     * unregisters the previous one first.
     */
    static MqttAndroidClient mqttAndroidClient;
    //处理串口数据是串并行
    private static synchronized void doBluetoothMessage(String msg) {
        // synchronized because notifications can arrive in quick succession and the buffer is
        // shared; if both the buffer and the new chunk contain the motor IMEI, the chunk is taken
        // as a fresh frame and replaces the buffer, otherwise it is appended.
        if (mMsgFromBluetooth.contains(App.getInstance().getMotorInfo().getImei()) && msg.contains(App.getInstance().getMotorInfo().getImei())) {
            Log.e("mainBLEDOV", "NUM1 value = " + msg + " mMsgFromBluetooth = " + mMsgFromBluetooth);
            mMsgFromBluetooth = msg;
        } else {
            mMsgFromBluetooth += msg;
            Log.e("mainBLEDOV", "NUM2 value = " + msg + " mMsgFromBluetooth = " + mMsgFromBluetooth);
        }
        // Checks the code as soon as two characters exist, so garbage is dropped early instead of
        // waiting for 20 characters; this check upper-cases the code.
        if (mMsgFromBluetooth.length() >= 2) {
            String sendCode = mMsgFromBluetooth.substring(0, 2);
            if (!mCodeList.contains(sendCode.toUpperCase())) {
                Log.e("mainBLEDO", "NUM3 COMMAND ERROR1 = " + mMsgFromBluetooth);
                mMsgFromBluetooth = "";
                return;
            }
        }

        // Every frame is at least 20 characters long, since the key takes 18 and the shortest
        // frames are 20.
        if (mMsgFromBluetooth.length() < 20) {
            return;
        }

        //验证是不是一套的IMEI，否则算了(串口干扰,暂时只有这个了)
        String sendCode = mMsgFromBluetooth.substring(0, 2);
        // Characters 3 to 17 hold the IMEI, after a two-character code and one more character; a
        // frame for another IMEI clears the whole buffer.
        String imei = mMsgFromBluetooth.substring(3, 18);
        if (!imei.equals(App.getInstance().getMotorInfo().getImei())) {
            mMsgFromBluetooth = "";
            Log.e("mainBLEDO", "NUM4 IMEI ERROR");
            return;
        }

        int len = 0;
        // The code here is not upper-cased, so a lower-case code that passed the list check
        // matches none of these and ends in the len == 0 discard.
        if (sendCode.equals("A0")) {
            len = 20;
        }
        if (sendCode.equals("A1")) {
            len = 20;
        }
        if (sendCode.equals("A2")) {
            len = 22;
        }
        if (sendCode.equals("A5")) {
            len = 22;
        }
        if (sendCode.equals("A6")) {
            len = 22;
        }

        // A7 and D0 carry their own total length as two hex digits at 20 to 21; for example "30"
        // gives 48 characters, and an error field of "02" at 18 to 19 or a length of zero discards
        // the buffer.
        if (sendCode.equals("A7") || sendCode.equals("D0")) {
            if (mMsgFromBluetooth.length() < 22) {
                return;
            }

            String answerError = mMsgFromBluetooth.substring(18, 20);
            String sLen = mMsgFromBluetooth.substring(20, 22);
            // parseInt throws on non-hex characters here, which leaves the buffer unchanged for
            // the next notification.
            int iLen = Integer.parseInt(sLen, 16);
            if ("02".equals(answerError) || iLen == 0) {
                mMsgFromBluetooth = "";
                return;
            }
            len = iLen;
        }

        // A8 needs at least 26 characters before its length is known; each of the six characters
        // 20 to 25 is a hex digit added to the 26-character base.
        if (sendCode.equals("A8")) {
            if (mMsgFromBluetooth.length() < 26) {
                return;
            }
            String sLen1 = mMsgFromBluetooth.substring(20, 21);
            String sLen2 = mMsgFromBluetooth.substring(21, 22);
            String sLen3 = mMsgFromBluetooth.substring(22, 23);
            String sLen4 = mMsgFromBluetooth.substring(23, 24);
            String sLen5 = mMsgFromBluetooth.substring(24, 25);
            String sLen6 = mMsgFromBluetooth.substring(25, 26);
            int iLen1 = Integer.parseInt(sLen1, 16);
            int iLen2 = Integer.parseInt(sLen2, 16);
            int iLen3 = Integer.parseInt(sLen3, 16);
            int iLen4 = Integer.parseInt(sLen4, 16);
            int iLen5 = Integer.parseInt(sLen5, 16);
            int iLen6 = Integer.parseInt(sLen6, 16);
            // Example: digits "123456" give 26 + 1 + 2 + 3 + 4 + 5 + 6 = 47 characters in total.
            len = 26 + iLen1 + iLen2 + iLen3 + iLen4 + iLen5 + iLen6;
        }

        if (sendCode.equals("AE")) {
            len = 24;
        }
        if (sendCode.equals("AF")) {
            len = 24;
        }
        if (sendCode.equals("B0")) {
            len = 42;
        }
        // B1 reads six single hex digits at 24 to 29 and adds them to a 30-character base; for
        // example "10000F" gives 30 + 1 + 15 = 46.
        if (sendCode.equals("B1")) {
            if (mMsgFromBluetooth.length() < 30) {
                return;
            }
            String sLen2 = mMsgFromBluetooth.substring(24, 25);
            String sLen3 = mMsgFromBluetooth.substring(25, 26);
            String sLen4 = mMsgFromBluetooth.substring(26, 27);
            String sLen5 = mMsgFromBluetooth.substring(27, 28);
            String sLen6 = mMsgFromBluetooth.substring(28, 29);
            String sLen7 = mMsgFromBluetooth.substring(29, 30);
            int iLen2 = Integer.parseInt(sLen2, 16);
            int iLen3 = Integer.parseInt(sLen3, 16);
            int iLen4 = Integer.parseInt(sLen4, 16);
            int iLen5 = Integer.parseInt(sLen5, 16);
            int iLen6 = Integer.parseInt(sLen6, 16);
            int iLen7 = Integer.parseInt(sLen7, 16);
            len = 30 + iLen2 + iLen3 + iLen4 + iLen5 + iLen6 + iLen7;
        }
        if (sendCode.equals("B5")) {
            len = 20;
        }
        if (sendCode.equals("B6")) {
            len = 22;
        }

        if (sendCode.equals("BD")) {
            len = 26;
        }
        if (sendCode.equals("BE")) {
            len = 20;
        }
        if (sendCode.equals("BF")) {
            len = 24;
        }
        if (sendCode.equals("C0")) {
            len = 24;
        }
        if (sendCode.equals("C1")) {
            len = 24;
        }
        if (sendCode.equals("C4")) {
            len = 22;
        }
        if (sendCode.equals("C6")) {
            len = 26;
        }
        // A code with no known length cannot be framed, so the buffer is dropped instead of
        // waiting forever.
        if (len == 0) {
            mMsgFromBluetooth = "";
            Log.e("mainBLEDO", "NUM4.1 sendCode = " + sendCode);
            return;
        }
// 收消息
        Log.e("mainBLEDO", "NUM5 len = " + len + " msgLength = " + mMsgFromBluetooth.length());
        // An incomplete frame stays buffered; the next notification appends to it and parsing
        // starts over from the front.
        if (mMsgFromBluetooth.length() < len) {
            return;
        }

        // The frame's first 18 characters are its key, the same prefix the sender stored, which
        // links the answer to the waiting command.
        String send = mMsgFromBluetooth.substring(0, len);
        String key = send.substring(0, 18);

        Log.e("mainBLEDO", "NUM6 answerContent = " + send + " key = " + key + " commSize = " + motorCommandList.size());
        // Only the first entry with the key receives the answer, and the scan also stops at the
        // first null element it meets.
        for (int i = 0; i < motorCommandList.size(); i++) {
            MotorCommandSend mcs = motorCommandList.get(i);
            if (mcs != null && mcs.getKey().equals(key)) {
                mcs.setAnswerContent(send);
                send = null;
                Log.e("mainBLEDO", "NUM7 ---成功一条---");
                break;
            } else if (mcs == null) {
                Log.e("mainBLEDOH", "motorCommandList = mcs is null ####");
                break;
            }
        }
        Log.e("mainBLEDO", "NUM8 sub之前 = " + mMsgFromBluetooth);
        // The consumed frame is cut off the front; a following frame already in the buffer is not
        // parsed until the next notification arrives.
        mMsgFromBluetooth = mMsgFromBluetooth.substring(len);
        Log.e("mainBLEDO", "NUM9 sub之后 = " + mMsgFromBluetooth + " --------------------------------------------------------------------------------------------------- ");

        // If what remains does not start with a known code, it is discarded so that the next chunk
        // begins a clean buffer.
        if (mMsgFromBluetooth.length() >= 2) {
            String sendCode2 = mMsgFromBluetooth.substring(0, 2).toUpperCase();
            if (!mCodeList.contains(sendCode2)) {
                Log.e("mainBLEDO", "NUM10 COMMAND ERROR2 = " + mMsgFromBluetooth);
                mMsgFromBluetooth = "";
            }
        }
    }

    /**
     * Applies the same length table as doBluetoothMessage to the current buffer: -1 means more
     * data is needed or an A7/D0 frame was discarded, 0 means an unknown code.
     */
    private static int calculateCommandLength(String sendCode) {
        int len = 0;
        if (sendCode.equals("A0")) {
            len = 20;
        }
        if (sendCode.equals("A1")) {
            len = 20;
        }
        if (sendCode.equals("A2")) {
            len = 22;
        }
        if (sendCode.equals("A5")) {
            len = 22;
        }
        if (sendCode.equals("A6")) {
            len = 22;
        }
        // Like the parser, an error field of "02" or a zero length clears the shared buffer as a
        // side effect, not only the return value.
        if (sendCode.equals("A7") || sendCode.equals("D0")) {
            if (mMsgFromBluetooth.length() < 22) {
                return -1;
            }

            String answerError = mMsgFromBluetooth.substring(18, 20);
            String sLen = mMsgFromBluetooth.substring(20, 22);
            int iLen = Integer.parseInt(sLen, 16);
            if ("02".equals(answerError) || iLen == 0) {
                mMsgFromBluetooth = "";
                return -1;
            }
            len = iLen;
        }

        if (sendCode.equals("A8")) {
            if (mMsgFromBluetooth.length() < 26) {
                return -1;
            }
            String sLen1 = mMsgFromBluetooth.substring(20, 21);
            String sLen2 = mMsgFromBluetooth.substring(21, 22);
            String sLen3 = mMsgFromBluetooth.substring(22, 23);
            String sLen4 = mMsgFromBluetooth.substring(23, 24);
            String sLen5 = mMsgFromBluetooth.substring(24, 25);
            String sLen6 = mMsgFromBluetooth.substring(25, 26);
            int iLen1 = Integer.parseInt(sLen1, 16);
            int iLen2 = Integer.parseInt(sLen2, 16);
            int iLen3 = Integer.parseInt(sLen3, 16);
            int iLen4 = Integer.parseInt(sLen4, 16);
            int iLen5 = Integer.parseInt(sLen5, 16);
            int iLen6 = Integer.parseInt(sLen6, 16);
            len = 26 + iLen1 + iLen2 + iLen3 + iLen4 + iLen5 + iLen6;
        }

        if (sendCode.equals("AE")) {
            len = 24;
        }
        if (sendCode.equals("AF")) {
            len = 24;
        }
        if (sendCode.equals("B0")) {
            len = 42;
        }
        if (sendCode.equals("B1")) {
            if (mMsgFromBluetooth.length() < 30) {
                return -1;
            }
            String sLen2 = mMsgFromBluetooth.substring(24, 25);
            String sLen3 = mMsgFromBluetooth.substring(25, 26);
            String sLen4 = mMsgFromBluetooth.substring(26, 27);
            String sLen5 = mMsgFromBluetooth.substring(27, 28);
            String sLen6 = mMsgFromBluetooth.substring(28, 29);
            String sLen7 = mMsgFromBluetooth.substring(29, 30);
            int iLen2 = Integer.parseInt(sLen2, 16);
            int iLen3 = Integer.parseInt(sLen3, 16);
            int iLen4 = Integer.parseInt(sLen4, 16);
            int iLen5 = Integer.parseInt(sLen5, 16);
            int iLen6 = Integer.parseInt(sLen6, 16);
            int iLen7 = Integer.parseInt(sLen7, 16);
            len = 30 + iLen2 + iLen3 + iLen4 + iLen5 + iLen6 + iLen7;
        }
        if (sendCode.equals("B5")) {
            len = 20;
        }
        if (sendCode.equals("B6")) {
            len = 22;
        }

        if (sendCode.equals("BD")) {
            len = 26;
        }
        if (sendCode.equals("BE")) {
            len = 20;
        }
        if (sendCode.equals("BF")) {
            len = 24;
        }
        if (sendCode.equals("C0")) {
            len = 24;
        }
        if (sendCode.equals("C1")) {
            len = 24;
        }
        if (sendCode.equals("C4")) {
            len = 22;
        }
        if (sendCode.equals("C6")) {
            len = 26;
        }

        // The checks are independent ifs with distinct codes, so at most one of them sets len.
        return len;
    }
    /*工具类和接口********************************************************************************************************************************************************************************************/

    public static BluetoothGatt getmBluetoothGatt() {
        return mBluetoothGatt;
    }


    /**
     * Time of the last device-info request, used to allow at most one request every five seconds.
     */
    private static long lastGetDeviceTime = 0;

    //连接阿里云MQTT
    public static void connectMQTT() throws Exception {
        // Connects the blocking client with credentials built from stored device info, installs
        // the callback and subscribes to the get topic; any failure throws to the caller, which
        // only logs it.
        LogUtils.zxyLog("connectMQTT--------------------------------" + productKey);
        String deviceId = BaseActivity.getLocalDeviceInfo(mContext, DeviceInfoEnum.DEVICE_ID);
        String deviceName = BaseActivity.getLocalDeviceInfo(mContext, DeviceInfoEnum.DEVICE_NAME);
        String deviceSecret = BaseActivity.getLocalDeviceInfo(mContext, DeviceInfoEnum.DEVICE_SECRET);
        // Answers are received on "/productKey/deviceName/get" and commands published on the
        // matching "/update" topic in sendMQTTMessage.
        final String subTopic = "/" + productKey + "/" + deviceName + "/" + "get";
        String targetServer = ServerConfig.getMqttServer();
        // Client id is productKey, deviceId and "0" joined by colons.
        String clientId = productKey + ":" + deviceId + ":" + "0";

        MemoryPersistence persistence = new MemoryPersistence();
        SSLSocketFactory sslSocketFactory = null;
        sslSocketFactory = CommUtil.createSSLSocket(mContext);
        // A new client replaces sampleClient on every call; the previous one is not disconnected
        // here.
        sampleClient = new MqttClient(targetServer, clientId, persistence);
        MqttConnectOptions connOpts = new MqttConnectOptions();
        connOpts.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1);
        connOpts.setSocketFactory(sslSocketFactory);

        // 生成密码
        String secret = productKey + productSecret + deviceId + deviceSecret;
        // The user name is the upper-case 32-character MD5 of productKey, productSecret, deviceId
        // and deviceSecret concatenated in that order; no password is set.
        String userName = Md5.getInstance().md5_32(secret).toUpperCase();
        LogUtils.zxyLog(deviceId);
        EventBus.getDefault().post(new BaseEvent("toast", deviceId));
        connOpts.setUserName(userName);

        // Keep-alive interval of 80 seconds.
        connOpts.setKeepAliveInterval(80);

        LogUtils.zxyLog(clientId + "，进行连接, 目的地: " + targetServer);
        // connect blocks until the broker answers or throws, so the callback and subscription
        // below run only on a successful connect.
        sampleClient.connect(connOpts);

        // 设置Callback以接收
        sampleClient.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                // A lost connection only logs and posts refresh_device_info; reconnection is left
                // to the next send or network_connect broadcast.
                LogUtils.zxyLog("连接失败,原因:" + cause + "HH");
                EventBus.getDefault().post(new BaseEvent("refresh_device_info", ""));
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                LogUtils.zxyLog("messageArrived");
                String answerContent = new String(message.getPayload(), "UTF-8");
                // The first 18 characters of the payload are the command key; a payload shorter
                // than that throws inside the callback and no entry is updated.
                String key = answerContent.substring(0, 18);
                for (int i = 0; i < motorCommandList.size(); i++) {
                    MotorCommandSend mcs = motorCommandList.get(i);
                    if (mcs != null && mcs.getKey().equals(key)) {
                        mcs.setAnswerContent(answerContent);
                        LogUtils.zxyLog("message from MQTT = " + new String(message.getPayload(), "UTF-8"));
                        break;
                    } else if (mcs == null) {
                        LogUtils.zxyLog("mcs is null ---4");
                    }
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        LogUtils.zxyLog(System.currentTimeMillis() + "连接成功:" + "---");
        // Subscription uses the client's default QoS and happens after connect, so answers start
        // arriving only from here on.
        sampleClient.subscribe(subTopic);
        EventBus.getDefault().post(new BaseEvent("refresh_device_info", ""));
    }

    public static void connectMQTTShangHai() throws Exception {
        // Builds credentials with AiotMqttOption, replaces any previous asynchronous client and
        // connects without blocking; the subscription happens in onSuccess.
        LogUtils.zxyLog(" isMqttConnecting = " + isMqttConnecting);
        // Returns at once while a previous asynchronous connect is still pending, so concurrent
        // triggers do not create several clients.
        if (isMqttConnecting) {
            return;
        }
        String serverUri = ServerConfig.getMqttServer();
        isMqttConnecting = true;
        LogUtils.zxyLog("connectShanghaiMQTT--------------------------------" + productKeyShanghai);
        String deviceId = BaseActivity.getLocalDeviceInfo(mContext, DeviceInfoEnum.DEVICE_ID);
        String deviceName = BaseActivity.getLocalDeviceInfo(mContext, DeviceInfoEnum.DEVICE_NAME);
        String deviceSecret = BaseActivity.getLocalDeviceInfo(mContext, DeviceInfoEnum.DEVICE_SECRET);

        LogUtils.zxyLog("deviceId:" + deviceId + ", deviceName:" + deviceName + ", ");
        EventBus.getDefault().post(new BaseEvent("toast", deviceId));

        // 获取 Mqtt 建联信息
        AiotMqttOption aiotMqttOption = new AiotMqttOption().getMqttOption(productKeyShanghai, deviceName, deviceSecret);
        // When AiotMqttOption returns null the client is still created, with an empty user name
        // and password and a null client id.
        String username = "";
        String password;
        String clientId;
        // Any failure in this path leaves isMqttConnecting true only if something throws between
        // here and the try block below.
        if (aiotMqttOption == null) {
            LogUtils.zxyLog("device info error");
            password = "";
            clientId = null;
        } else {
            clientId = aiotMqttOption.getClientId();
            username = aiotMqttOption.getUsername();
            password = aiotMqttOption.getPassword();
        }

        MqttConnectOptions connectOptions = new MqttConnectOptions();
        connectOptions.setUserName(username);
        connectOptions.setPassword(password.toCharArray());

        final String topic = "/" + productKeyShanghai + "/" + deviceName + "/user/get";

        // The old client is closed and its resources unregistered before being replaced, so only
        // one callback set stays active.
        if (mqttAndroidClient != null) {
            mqttAndroidClient.close();
            mqttAndroidClient.unregisterResources();
        }
        mqttAndroidClient = new MqttAndroidClient(mContext, serverUri, clientId);
        // Answers are matched by the first 18 payload characters into motorCommandList, the same
        // way as for the blocking client.
        mqttAndroidClient.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                LogUtils.zxyLog("连接丢失");
                // Clearing the flag on connection loss lets the next trigger start a new connect.
                isMqttConnecting = false;
                EventBus.getDefault().post(new BaseEvent("refresh_device_info", ""));
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                LogUtils.zxyLog("back topic: " + topic + ", msg: " + new String(message.getPayload()));
                String answerContent = new String(message.getPayload(), "UTF-8");
                // A payload shorter than 18 characters throws here and updates nothing.
                String key = answerContent.substring(0, 18);
                for (int i = 0; i < motorCommandList.size(); i++) {
                    MotorCommandSend mcs = motorCommandList.get(i);
                    if (mcs != null && mcs.getKey().equals(key)) {
                        mcs.setAnswerContent(answerContent);
                        LogUtils.zxyLog("message from MQTT = " + answerContent);
                        break;
                    } else if (mcs == null) {
                        LogUtils.zxyLog("mcs is null ---4");
                    }
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        try {
            // connect returns immediately; success or failure is reported later through this
            // listener on the client's callback thread.
            mqttAndroidClient.connect(connectOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    LogUtils.zxyLog("connect succeed");
                    // The guard is cleared before subscribing, so a new connect can start even if
                    // the subscription then fails.
                    isMqttConnecting = false;
                    subscribeTopic(topic);
                    EventBus.getDefault().post(new BaseEvent("refresh_device_info", ""));
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    isMqttConnecting = false;
                    LogUtils.zxyLog("connect failed:" + exception.toString());
                    EventBus.getDefault().post(new BaseEvent("refresh_device_info", ""));
                }
            });
        } catch (MqttException e) {
            isMqttConnecting = false;
            e.printStackTrace();
        } catch (Exception e) {
            isMqttConnecting = false;
        }
    }

    /**
     * Publishes at QoS 0 through the asynchronous client, first calling connect without options
     * when it is not connected; a null client throws a NullPointerException, which this method
     * does not catch.
     */
    public static void publishMessage(String topicUpdate, final String publishMessage) {
        try {
            // The reconnect here is asynchronous, so the publish right after it may still run
            // against a client that is not yet connected and fail.
            if (!mqttAndroidClient.isConnected()) {
                mqttAndroidClient.connect();
            }

            MqttMessage message = new MqttMessage();
            message.setPayload(publishMessage.getBytes());
            // QoS 0 means no delivery acknowledgement; a lost message shows up only as the
            // sender's answer timeout.
            message.setQos(0);
            LogUtils.zxyLog("topicUpdate: " + topicUpdate + ", message:" + message);
            mqttAndroidClient.publish(topicUpdate, message, null, new IMqttActionListener() {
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
     * 订阅某个主题
     */
    public static void subscribeTopic(final String topic) {
        // Subscribes the asynchronous client at QoS 0, showing a PopTip and returning when the
        // client or the topic is null.
        try {
            if (mqttAndroidClient == null) {
                PopTip.show("客户端为空");
                return;
            }

            if (topic == null) {
                PopTip.show("topic为空");
                return;
            }

            // The result is reported asynchronously and only logged, so a failed subscription is
            // not retried.
            mqttAndroidClient.subscribe(topic, 0, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    LogUtils.zxyLog("subscribed topic: " + topic + " succeed");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable e) {
                    LogUtils.zxyLog("subscribed failed:" + topic);
                }
            });

        } catch (MqttException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            LogUtils.zxyLog("" + e.getMessage());
        }
    }

    public static void sendMQTTMessage(String sendCode, String sendContent) throws MqttException {
        // Publishes one command on the topic of whichever client SP_SHANGHAI selects; when that
        // client is not connected it first starts a reconnect in the background, or fetches device
        // info when no device id is stored.
        LogUtils.zxyLog("发送一条消息 = " + sendContent);
        LogUtils.zxyLog("isMQTTConnected = " + isMQTTConnected());
        // The reconnect is only started here; the publish below does not wait for it to finish.
        if (!isMQTTConnected()) {
            try {
                String deviceId = BaseActivity.getLocalDeviceInfo(mContext, DeviceInfoEnum.DEVICE_ID);
                LogUtils.zxyLog("deviceId = " + deviceId);
                if (deviceId != null && !"".equals(deviceId)) {
                    // The connect runs on the thread pool because connectMQTT blocks on the
                    // network.
                    ThreadPool.getInstance().addTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                boolean isShanghai = (boolean) SharedPreferenceUtil.get(App.getContext(), "SP_SHANGHAI", false);
                                if (isShanghai) {
                                    LogUtils.zxyLog("2222222222222222222222222");
                                    // isMqttConnecting is cleared first, so this path always
                                    // starts a new connect even if one is pending.
                                    isMqttConnecting = false;
                                    connectMQTTShangHai();
                                } else {
                                    connectMQTT();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {

                    // With no stored device id, device info is requested first; getDeviceInfo
                    // connects after storing it.
                    String userId = String.valueOf(BaseActivity.getUserId(mContext));
                    getDeviceInfo(userId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The flag is read again here; the topic and the client used depend on its value at this
        // moment.
        boolean isShanghai = (boolean) SharedPreferenceUtil.get(App.getContext(), "SP_SHANGHAI", false);
        if (isShanghai) {
            final String deviceName = BaseActivity.getLocalDeviceInfo(mContext, DeviceInfoEnum.DEVICE_NAME);
            final String topicUpdate = "/" + productKeyShanghai + "/" + deviceName + "/user/update";
            // CommUtil.getSendContent turns code and content into the payload that is actually
            // published.
            String sendContentSuffix = CommUtil.getSendContent(mContext, sendCode, sendContent);
            MqttMessage message = new MqttMessage(sendContentSuffix.getBytes());
            message.setQos(0);
            publishMessage(topicUpdate, sendContentSuffix);
        } else {
            final String deviceName = BaseActivity.getLocalDeviceInfo(mContext, DeviceInfoEnum.DEVICE_NAME);
            final String topicUpdate = "/" + productKey + "/" + deviceName + "/" + "update";

            String sendContentSuffix = CommUtil.getSendContent(mContext, sendCode, sendContent);
            MqttMessage message = new MqttMessage(sendContentSuffix.getBytes());
            message.setQos(0);
            // A null or disconnected sampleClient makes this throw, and the exception reaches the
            // caller, which reports it as a failed send.
            sampleClient.publish(topicUpdate, message);
        }
    }

    /**
     * Reports the connected state of the client SP_SHANGHAI selects; a missing client or any
     * exception reads as not connected.
     */
    public static boolean isMQTTConnected() {
        boolean isMQTTConnected = false;
        try {
            boolean isShanghai = (boolean) SharedPreferenceUtil.get(App.getContext(), "SP_SHANGHAI", false);
            if (isShanghai) {
                if (mqttAndroidClient != null) {
                    isMQTTConnected = mqttAndroidClient.isConnected();
                }
            } else {
                if (sampleClient != null) {
                    isMQTTConnected = sampleClient.isConnected();
                }
            }
        } catch (Exception e) {
            LogUtils.zxyLog("isMQTTConnected 错误");
        }
        return isMQTTConnected;
    }

    public static void getDeviceInfo(final String userId) {

        // Requests device credentials at most once every five seconds and only while an activity
        // is on top; otherwise the call does nothing.
        if (System.currentTimeMillis() - lastGetDeviceTime > 5*1000 && CoreUtil.getTopActivity() != null) {
            lastGetDeviceTime = System.currentTimeMillis();
            Log.e("mainMQTT", "getDeviceInfo = = = = = = = = = = = = =");
            ThreadPool.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    String characteristic = BaseActivity.getCharacteristic(mContext);
                    String characteristicMD5 = CommonUtil.MD5(characteristic);
                    // The user identity sent to the server is the first 16 characters of the MD5
                    // of BaseActivity's characteristic string.
                    String userIdentity = characteristicMD5.substring(0, 16);

                    Map<String, Object> map = new HashMap<>();
                    map.put("userOrigin", "and");
                    map.put("userIdentity", userIdentity);
                    map.put("userId", userId);
                    boolean isShanghai = (boolean) SharedPreferenceUtil.get(App.getContext(), "SP_SHANGHAI", false);
                    String methodString = isShanghai ? "iot/Get_JsonIot_UserInfo_shanghai" : "iot/Get_JsonIot_UserInfo";
                    String source = HttpHelp.getData(methodString, map, true, mContext);
                    if (HttpHelp.checkSource(source)) {
                        Gson gson = new Gson();
                        DeviceInfo deviceInfo = gson.fromJson(source, DeviceInfo.class);
                        // Device id, secret and name are stored before connecting, because both
                        // connect methods read them back from storage.
                        BaseActivity.setDeviceInfo(mContext, DeviceInfoEnum.DEVICE_ID, deviceInfo.getDeviceId());
                        BaseActivity.setDeviceInfo(mContext, DeviceInfoEnum.DEVICE_SECRET, deviceInfo.getDeviceSecret());
                        BaseActivity.setDeviceInfo(mContext, DeviceInfoEnum.DEVICE_NAME, deviceInfo.getDeviceName());
                        try {
                            boolean isShanghai2 = (boolean) SharedPreferenceUtil.get(App.getContext(), "SP_SHANGHAI", false);
                            if (isShanghai2) {
                                LogUtils.zxyLog("3333333333333333333333333");
                                // isMqttConnecting is cleared first, so a pending asynchronous
                                // connect does not block this one.
                                isMqttConnecting = false;
                                connectMQTTShangHai();
                            } else {
                                connectMQTT();
                            }
                            EventBus.getDefault().post(new BaseEvent("refresh_device_info", ""));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.e("mainMQTT", "e = " + ex.toString());
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends one unlock command over Bluetooth on the thread pool; on a confirmed answer it
     * vibrates, marks the motor unlocked and broadcasts action_unlock_success.
     */
    private void shakeUnLockByBluetooth() {
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                String sendCode = "A1";
                // "A1", "F" and a 15-character IMEI make 18 characters, so the whole content is
                // also the command key.
                String sendContent = "A1" + "F" + App.getInstance().getMotorInfo().getImei();
                SendCommandResult mSendCommandResult = sendCommandByBluetooth(sendCode, sendContent);
                String answerContent = mSendCommandResult.getAnswerContent();

                if (mSendCommandResult.isResult()) {
                    int length = answerContent.length();
                    MotorInfo motorInfo = App.getInstance().getMotorInfo();

                    // A successful answer shorter than 20 characters is ignored, as is one for a
                    // different IMEI.
                    if (length < 20) {
                        return;
                    }

                    if (!answerContent.substring(3, 18).equals(motorInfo.getImei())) {
                        return;
                    }

                    // Only "01" in characters 18 to 19 counts as unlocked; any other value leaves
                    // the lock status unchanged without notice.
                    if (answerContent.substring(18, 20).equals("01")) {
                        mVibrator.vibrate(VIBRATE_DELAY_SUCCESS);
                        App.getInstance().getMotorInfo().setLockStatus(false);
                        Intent mIntent = new Intent();
                        mIntent.setAction("action_unlock_success");
                        ContextWrapper mContextWrapper = new ContextWrapper(mContext);
                        mContextWrapper.sendBroadcast(mIntent);
                    }
                }
            }
        });
    }

    /**
     * Sends the same unlock command through the HTTP API on the thread pool; unlike
     * sendCommandByHttp it registers no pending entry and does not check that the motor is online.
     */
    private void shakeUnLockByHttp() {
        ThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                String sendCode = "A1";
                String sendContent = "A1" + "F" + App.getInstance().getMotorInfo().getImei();
                String motorCommandAddressId = HttpHelp.makeMotorCommandAddressId(App.getInstance().getMotorInfo().getMotorId(), sendCode);

                Map<String, Object> map = new HashMap<>();
                map.put("id", motorCommandAddressId);
                map.put("motorId", App.getInstance().getMotorInfo().getMotorId());
                map.put("sendCode", sendCode);
                map.put("sendContent", sendContent);
                boolean isShanghai = (boolean) SharedPreferenceUtil.get(App.getContext(), "SP_SHANGHAI", false);
                String source = HttpHelp.getData(isShanghai ? "api/motor/Set_motorCommandAndAnswer2" : "api/motor/Set_motorCommandAndAnswer", map, true, mContext);

                if (HttpHelp.checkSource(source)) {
                    Gson gson = new Gson();
                    JsonMotor.MotorCommand mMotorCommand = gson.fromJson(source, JsonMotor.MotorCommand.class);
                    if (mMotorCommand.getAnswerResult().equals("02")) {
                        String answerContent = mMotorCommand.getAnswerContent();
                        // The answer must be exactly 20 characters, the A1 frame length, before
                        // its status field is read.
                        if (answerContent.length() != 20) {
                            return;
                        }

                        if (answerContent.substring(18, 20).equals("01")) {
                            mVibrator.vibrate(VIBRATE_DELAY_SUCCESS);
                            App.getInstance().getMotorInfo().setLockStatus(false);
                            Intent mIntent = new Intent();
                            mIntent.setAction("action_unlock_success");
                            ContextWrapper mContextWrapper = new ContextWrapper(mContext);
                            mContextWrapper.sendBroadcast(mIntent);
                        }
                    }
                }
            }
        });
    }


    /**
     * Derives the state from whether a GATT object exists, not from the stored state, so an open
     * but not yet connected GATT object also reads as CONNECTED.
     */
    public static int getBluetoothState() {
        if (mBluetoothGatt != null) {
            return Bluetooth_CONNECTED;
        }
        return Bluetooth_UNCONNECT;
    }

    /**
     * Broadcasts the unread feedback count as action_unread_info_count with the value in the num
     * extra; nothing is sent before mContext is set.
     */
    public static void sendBroadcastUnReadCount(int num) {
        Intent mIntent = new Intent();
        mIntent.putExtra("num", num);
        mIntent.setAction("action_unread_info_count");
        if (mContext != null) {
            ContextWrapper mContextWrapper = new ContextWrapper(mContext);
            mContextWrapper.sendBroadcast(mIntent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is only started, and callers use
        // its static methods.
        return null;
    }

    /**
     * Created during construction, so it posts to the thread the service is created on; onDestroy
     * clears all its callbacks.
     */
    Handler handlerReadCount = new Handler();

    /**
     * Periodic unread-feedback check, run every 15 minutes.
     */
    class RunnableGetUnReadCount implements Runnable {
        @Override
        public void run() {
            // The next run is scheduled before the query, so the cycle continues even when the
            // query fails or never calls back.
            handlerReadCount.postDelayed(this, 15 * 60 * 1000);
            FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
                @Override
                public void onSuccess(int num) {
                    // Sound and broadcast happen only when the count rises above the stored one;
                    // for example going from 2 to 3 notifies, while staying at 3 or dropping to 1
                    // does not.
                    if (num > BaseActivity.getUnReadFeedbackNum(mContext)) {
                        sendBroadcastUnReadCount(num);
                        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone mRingtone = RingtoneManager.getRingtone(getApplicationContext(), uri);
                        mRingtone.play();
                    }
                    // The new count is stored in every case, so a drop lowers the baseline for the
                    // next comparison.
                    BaseActivity.saveUnReadFeedbackNum(mContext, num);
                }

                @Override
                public void onError(int code, String errorMsg) {
                }
            });
        }
    }

    /**
     * Listens for the network_connect action so that MQTT is reconnected when the network returns;
     * the receiver is unregistered in onDestroy.
     */
    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("network_connect");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * On network_connect, reconnects MQTT in the background when a device id is stored, or
     * requests device info first when none is.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getAction() is the receiver of equals, so an intent without an action would throw
            // here.
            if (intent.getAction().equals("network_connect")) {
                try {
                    if (!isMQTTConnected()) {
                        Log.e("mainMQTT", "+++++++++++++++++++++++++++++++++");
                        try {
                            String deviceId = BaseActivity.getLocalDeviceInfo(mContext, DeviceInfoEnum.DEVICE_ID);
                            if (deviceId != null && !"".equals(deviceId)) {
                                ThreadPool.getInstance().addTask(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            boolean isShanghai = (boolean) SharedPreferenceUtil.get(App.getContext(), "SP_SHANGHAI", false);
                                            if (isShanghai) {
                                                LogUtils.zxyLog("4444444444444444444444444444");
                                                // Unlike the other callers, this path leaves
                                                // isMqttConnecting as it is, so a pending
                                                // asynchronous connect makes this call return
                                                // without doing anything.
                                                connectMQTTShangHai();
                                            } else {
                                                connectMQTT();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            } else {

                                String userId = String.valueOf(BaseActivity.getUserId(mContext));
                                getDeviceInfo(userId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
